/*
 * Shows a full-screen sequence of splash drawables, then closes itself and reports to THTManager
 * how many drawables were found. onCreate collects drawable ids named ht_flash_0 upward and stops
 * at the first missing one. It then lays an ImageView over the whole decor view and shows the
 * first frame. startSplash advances one frame every 2500 ms on the main looper until the list runs
 * out. Back is blocked while it runs, and finish adds a fade transition.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import sellalia.sdk.THTManager;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;

import java.util.ArrayList;
import java.util.List;

public class HTSplashActivity extends  Activity {
	private List<Integer> drawableIDList= new ArrayList<Integer>();
	private int index=0;
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//寻找图片的名字为 ht_flash_0 到 ht_flash_9 的闪屏图片，遇到缺失即停止
		for(int i=0;i<10;i++){
			int splashId=HTUtil.findId(HTSplashActivity.this, "ht_flash_" + i, "drawable");
			if(splashId>0) {
				drawableIDList.add(splashId);
			} else{
				break;
			}
		}

		// Only positive ids are added to the list, so this test fails only when the list is empty,
		// and setSplashFinishsize then receives 0.
		if(drawableIDList.size()>0&&drawableIDList.get(0)>0){
			imageView=new ImageView(getApplicationContext());
			ViewGroup ratootView=(ViewGroup) getWindow().getDecorView();
			ratootView.addView(imageView,new ViewGroup.LayoutParams(-1,-1));
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setBackgroundResource(drawableIDList.get(0));
			Handler handler= new Handler(Looper.getMainLooper());
			startSplash(handler);
		}else{
			HTLog.e("Flash.error:  无法获取闪屏图片");
			finish();
			THTManager.getInstance().setSplashFinishsize(drawableIDList.size());
		}

	}

	/**
	 * Each run advances index and reschedules itself. With three frames, frame 1 appears at 2.5 s,
	 * frame 2 at 5 s, and finish runs at 7.5 s, when index reaches 3.
	 */
	private void startSplash(final Handler handler) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				index++;
				if(index<drawableIDList.size()&&drawableIDList.get(index)>0){
					Integer intObj = drawableIDList.get(index);
					imageView.setBackgroundResource(intObj);
					startSplash(handler);
				}else{
					finish();
					THTManager.getInstance().setSplashFinishsize(drawableIDList.size());
				}
			}
		}, 2500);
	}

	@Override
	public void onBackPressed() {}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode ==KeyEvent.KEYCODE_BACK){
			return false;
		} else{
		return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		imageView=null;
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
