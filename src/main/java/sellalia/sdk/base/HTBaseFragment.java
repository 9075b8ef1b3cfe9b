/*
 * Abstract Fragment base that inflates its view from a layout resource looked up by name through
 * HTUtil.findId, then hands the inflated view to the subclass hook onCreateView(View), and lazily
 * creates one loading dialog per fragment.
 */
package sellalia.sdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.view.HTLoadingDialog;

/**
 * Fragment基类
 */
@SuppressWarnings("unused")
public abstract class HTBaseFragment extends Fragment {
	public abstract String getlayoutName();
	private HTLoadingDialog htLoadingDialog;
	/**
	 * Both getLoading variants reuse the same dialog instance; this one also replaces its text on
	 * every call.
	 */
	public HTLoadingDialog getLoading(String text) {
		if (htLoadingDialog == null) {
			htLoadingDialog = new HTLoadingDialog(getActivity());
		}
		htLoadingDialog.setText(text);
		return htLoadingDialog;
	}

	public HTLoadingDialog getLoading() {
		if (htLoadingDialog == null) {
			htLoadingDialog = new HTLoadingDialog(getActivity());
		}
		return htLoadingDialog;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the returned view to the container to the Fragment
		// framework.
		View view = inflater.inflate(HTUtil.findId(getActivity(), getlayoutName(), "layout"), container, false);
		onCreateView(view);
		return view;
	}

	public abstract void onCreateView(View view);
}
