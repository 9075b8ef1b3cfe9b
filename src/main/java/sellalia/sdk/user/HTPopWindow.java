/*
 * Shows a drop-down list of saved accounts. Picking a row hands that UserInfo to
 * HTLoginRegisterFragment.autoLogin and closes the popup. The adapter and the click listener both
 * read mUserInfoList when they run, so setUserInfoList changes what later rows and clicks refer
 * to.
 */
package sellalia.sdk.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import sellalia.sdk.model.UserInfo;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;

import java.util.ArrayList;

public class HTPopWindow extends PopupWindow {
	private Activity mContext;
	private ArrayList<UserInfo> mUserInfoList;
	
	public HTPopWindow(final Activity context, final HTLoginRegisterFragment fragment, ArrayList<UserInfo> userInfoList,
			int weight, int height) {
		// A null activity leaves the popup without content.
		if (context == null) {
			return;
		} else {
			mContext = context;
			View view = LayoutInflater.from(context).inflate(HTUtil.findId(context, "ht_popwindow", "layout"), null);
			setContentView(view);
			mUserInfoList = userInfoList;
			setWidth(weight);
			// The window is three times the given height, so a height of 40 gives 120 pixels.
			setHeight(height * 3);
			// Being focusable with a non-null background lets the popup take input and close when
			// the user touches outside it.
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable());
			ListView listView = (ListView) view.findViewById(HTUtil.findId(context, "ht_user_liseview", "id"));
			HTBaseAdapter htBaseAdapter = new HTBaseAdapter(context);
			listView.setAdapter(htBaseAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// The position indexes the current list, matching what getView drew for that
					// row.
					UserInfo userInfo = mUserInfoList.get(position);
					fragment.autoLogin(userInfo);
					dismiss();
				}
			});
		}
	}

	@Override
	public void dismiss() {
		// When the activity is finishing or destroyed its window may already be gone, so an
		// exception from super.dismiss is caught and logged rather than thrown.
		if (mContext == null || mContext.isFinishing() || mContext.isDestroyed()) {
			try {
				super.dismiss();
			} catch (Exception e) {
				HTLog.e("PopupWindow关闭异常");
			}
		} else {
			super.dismiss();
		}

	}

	public void setUserInfoList(ArrayList<UserInfo> UserInfoList) {
		this.mUserInfoList = UserInfoList;
	}

	class HTBaseAdapter extends BaseAdapter {
		private Context mContext;

		private HTBaseAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Row count follows the list's current size.
			return mUserInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled view carries its ViewHolder as a tag, so the lookup by id happens only
			// for newly inflated rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(HTUtil.findId(mContext, "ht_pop_item", "layout"), null);
				convertView = convertView.findViewById(HTUtil.findId(mContext, "textView_item_ht", "id"));
				viewHolder.textView = (TextView) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			UserInfo userInfo = mUserInfoList.get(position);
			// Shows the account name, falling back to uID when the account is empty; an entry with
			// account "" and uID "1001" shows 1001.
			if (!TextUtils.isEmpty(userInfo.account)) {
				viewHolder.textView.setText(userInfo.account);
			} else {
				viewHolder.textView.setText(userInfo.uID);
			}
			return convertView;
		}

	}

	private static final class ViewHolder {
		public TextView textView;
	}

}
