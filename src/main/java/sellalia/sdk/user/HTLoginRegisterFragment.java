/*
 * Shows an account and password form that either logs in or registers against the SDK server, and
 * auto-logs in the first saved user when the view is created. Each button checks the input, shows
 * a shared loading dialog and schedules an HTSDKUserRunnable 1500 ms later on the manager's
 * handler. doPost sends the account with an MD5 hash of the password, and a successful reply goes
 * through loginGame, which reports to the registered HTUserListener and finishes the host
 * activity. Tapping the right-hand drawables opens the saved-account popup or toggles password
 * masking.
 */
package sellalia.sdk.user;

import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sellalia.http.HttpManager;
import sellalia.http.callback.StringCallBack;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseFragment;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.model.LoginInfo;
import sellalia.sdk.model.UserInfo;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTMD5Util;
import sellalia.sdk.utils.HTUserUtil;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.utils.Httputil;
import sellalia.sdk.view.HTEditorActivonListener;
import sellalia.sdk.view.HTLoginLoadingButtonDialog;
import sellalia.sdk.view.HTLoginLoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class HTLoginRegisterFragment extends HTBaseFragment implements View.OnClickListener {
    private EditText account_edit_ht, password_edit_ht;
    private TextView ht_login_bt, ht_register_bt;
    private Drawable edit_bt_left;
    private HTLoginLoadingDialog mHTLoginLoadingDialog;
    private HTLoginLoadingButtonDialog ht_Button_LoadingDialog;
    /**
     * True while the password is masked; the touch listener on the password field flips it
     * together with the transformation method.
     */
    private boolean passwordHide = true;
    /**
     * Created lazily by showUserpopw or getUseropow and then reused, so the account list it is
     * built with is read only at creation.
     */
    private HTPopWindow htPopWindow;

    @Override
    public String getlayoutName() {
        return "ht_login_register_fragment";
    }

    @Override
    public void onCreateView(View view) {
        initView(view);
        // Only the first saved entry is auto-logged in; an empty list leaves the form for manual
        // entry.
        ArrayList<UserInfo> userInfo = HTUserUtil.getUserInfo(getActivity());
        if (userInfo.size() > 0) {
            UserInfo autoLoginUser = userInfo.get(0);
            autoLogin(autoLoginUser);
        }
    }

    private void initView(View view) {
        account_edit_ht = view.findViewById(HTUtil.findId(getActivity(), "account_edit_ht", "id"));
        password_edit_ht = view.findViewById(HTUtil.findId(getActivity(), "password_edit_ht", "id"));
        // Measuring with UNSPECIFIED gives the field a height before layout, and the drawable
        // sizes below are derived from it.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        account_edit_ht.measure(w, h);
        int height = account_edit_ht.getMeasuredHeight();
        edit_bt_left = getResources().getDrawable(HTUtil.findId(getActivity(), "ht_edit_bt_left", "drawable"));
        // Width is height plus a quarter and height is four fifths, using integer division: a
        // measured height of 48 gives 48/4+48 = 60 by 48/5*4 = 36.
        edit_bt_left.setBounds(0, 0, height / 4 + height, height / 5 * 4);
        Drawable edit_bt_right = getResources().getDrawable(HTUtil.findId(getActivity(), "ht_edit_bt_right", "drawable"));
        edit_bt_right.setBounds(0, 0, height / 4 + height, height / 5 * 4);
        account_edit_ht.setCompoundDrawables(null, null, edit_bt_left, null);
        password_edit_ht.setCompoundDrawables(null, null, edit_bt_right, null);
        account_edit_ht.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        account_edit_ht.setImeOptions(5);
        // The later call replaces the value set on the line above, so the field keeps 6, the
        // IME_ACTION_DONE action.
        account_edit_ht.setImeOptions(6);
        password_edit_ht.setOnEditorActionListener(new HTEditorActivonListener(getActivity(), password_edit_ht));
        // A tap counts only when both press and release land on the right-hand drawable, between
        // width minus total right padding and width minus plain right padding. With width 600,
        // total padding 140 and padding 15, x must lie strictly between 460 and 585. Returning
        // false lets the EditText still handle the touch for focus and cursor.
        account_edit_ht.setOnTouchListener(new View.OnTouchListener() {
            boolean downBoolean = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downBoolean = (event.getX() > (account_edit_ht.getWidth() - account_edit_ht.getTotalPaddingRight())) && (event.getX() < ((account_edit_ht.getWidth() - account_edit_ht.getPaddingRight())));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean upBoolean = (event.getX() > (account_edit_ht.getWidth() - account_edit_ht.getTotalPaddingRight())) && (event.getX() < ((account_edit_ht.getWidth() - account_edit_ht.getPaddingRight())));
                    if (downBoolean && upBoolean) {
                        if (getUseropow() != null && getUseropow().isShowing()) {
                            getUseropow().dismiss();
                        } else {
                            showUserpopw();
                        }
                    }
                    // Cleared after every release so an old press cannot pair with a later
                    // release.
                    downBoolean = false;
                }
                return false;
            }
        });
        // Same hit test as the account field, but a tap on the drawable switches between showing
        // and masking the password.
        password_edit_ht.setOnTouchListener(new View.OnTouchListener() {
            boolean downBoolean = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downBoolean = (event.getX() > (password_edit_ht.getWidth() - password_edit_ht.getTotalPaddingRight())) && (event.getX() < ((password_edit_ht.getWidth() - password_edit_ht.getPaddingRight())));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean upBoolean = (event.getX() > (password_edit_ht.getWidth() - password_edit_ht.getTotalPaddingRight())) && (event.getX() < ((password_edit_ht.getWidth() - password_edit_ht.getPaddingRight())));
                    if (downBoolean && upBoolean) {
                        if (passwordHide) {
                            passwordHide = false;
                            password_edit_ht.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            password_edit_ht.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passwordHide = true;
                        }
                    }
                    downBoolean = false;
                }
                return false;
            }
        });
        ht_login_bt = view.findViewById(HTUtil.findId(getActivity(), "ht_login_bt", "id"));
        ht_register_bt = view.findViewById(HTUtil.findId(getActivity(), "ht_register_bt", "id"));

        ht_login_bt.setOnClickListener(this);
        ht_register_bt.setOnClickListener(this);
    }

    /**
     * Reloads the saved accounts on each call, but they are used only when the popup is first
     * created; it is shown only when accounts exist and the activity is neither finishing nor
     * destroyed.
     */
    private void showUserpopw() {
        ArrayList<UserInfo> userInfo = HTUserUtil.getUserInfo(getActivity());
        if (htPopWindow == null) {
            htPopWindow = new HTPopWindow(getActivity(), this, userInfo, account_edit_ht.getMeasuredWidth(), account_edit_ht.getMeasuredHeight());
        }
        if ((userInfo.size() > 0) && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing())
            htPopWindow.showAsDropDown(account_edit_ht, 0, 0);
    }

    /**
     * Returns null when the popup was never created and the activity is finishing or destroyed,
     * which is why the touch handler checks for null.
     */
    private HTPopWindow getUseropow() {
        if (htPopWindow == null) {
            ArrayList<UserInfo> userInfo = HTUserUtil.getUserInfo(getActivity());
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing())
                htPopWindow = new HTPopWindow(getActivity(), this, userInfo, account_edit_ht.getMeasuredWidth(), account_edit_ht.getMeasuredHeight());
        }
        return htPopWindow;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ht_login_bt.getId()) {
            login_register(true);
        } else if (v.getId() == ht_register_bt.getId()) {
            login_register(false);
        }
    }

    /**
     * Checks run in order: empty account, empty password, then trimmed lengths of 6 to 16 for
     * both; a 5-character or 17-character account gets the same length message. type true selects
     * the login URL and false the register URL.
     */
    private void login_register(boolean type) {
        String account = account_edit_ht.getText().toString().trim();
        String password = password_edit_ht.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getActivity(), "账户不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (account.length() < 6 || password.length() < 6) {
            Toast.makeText(getActivity(), "账户或密码的长度须为6到16位数", Toast.LENGTH_SHORT).show();
        } else if (account.length() > 16 || password.length() > 16) {
            Toast.makeText(getActivity(), "账户或密码的长度须为6到16位数", Toast.LENGTH_SHORT).show();
        } else {
            String dialogText = "";
            String url = "";
            if (type) {
                dialogText = "登陆中";
                url = "https://api.game-sdk.example/sdk/login";
            } else {
                dialogText = "注册中";
                url = "https://api.game-sdk.example/sdk/register";
            }
            // The dialog goes up at once and the request starts 1500 ms later; getLoginLoading
            // returns the single shared dialog with its text updated.
            getLoginLoading(dialogText).show();
            THTManager.getInstance().getHandler().postDelayed(new HTSDKUserRunnable(this, account, password, dialogText, url), 1500);
        }
    }

    /**
     * The password is replaced by its MD5 hash before it is put in the request map, and the
     * loading dialog is handed to HttpManager along with the form.
     */
    public void doPost(String account, String password, String dialogText, String url) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("account", account);
        password = HTMD5Util.md5(password);
        hashMap.put("password", password);
        HttpManager.getInstance().post(url, false, getLoginLoading(dialogText), hashMap, new StringCallBack() {
            @Override
            public void onSucceed(String result, String timestamp) {
                JSONObject json = Httputil.getJson(result);
                // An unparsed or empty reply shows the busy message; code 0 counts as success and
                // any other code shows the server's msg when it is not empty.
                if (json != null && json.length() > 0) {
                    if (json != null && json.optInt("code") == 0) {//登陆（注册）成功
                        JSONArray optJSONArray = json.optJSONArray("data");
                        // Only the first element of the data array is read for the token and user
                        // fields.
                        JSONObject jsonObject = optJSONArray.optJSONObject(0);
                        String token = jsonObject.optString("token");
                        String userId = jsonObject.optString("userId");
                        String account = jsonObject.optString("account");
                        String idNumber = jsonObject.optString("idNumber");
                        String userLoginWay = jsonObject.optString("loginWay");
                        // An empty token ends here without a message or a login.
                        if (!TextUtils.isEmpty(token)) {
                            // Form login has no channel user id, so null is passed for channelUID.
                            loginGame(timestamp, token, userId, null, account, idNumber, userLoginWay);
                        }
                    } else {//返回错误信息
                        String msg = json.optString("msg");
                        if (json != null && !TextUtils.isEmpty(msg)) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                Toast.makeText(getActivity(), "网络不是很好，等下再试试吧。", Toast.LENGTH_SHORT).show();
                HTLog.e("渠道登录注册请求失败： " + e.toString());
                HTLog.e("HTGame", "渠道登录注册请求失败： " + e.toString());
            }
        });

    }

    /**
     * Returns early, leaving the activity open, when userId or token is empty. Otherwise the
     * listener, if registered, gets a LoginInfo that uses userId for both of its first two fields,
     * the login activity from THTManager and the "sdk" source, and the host activity is finished
     * even when no listener is set.
     */
    private void loginGame(String timestamp, String token, String userId, String channelUID, String account, String idNumber, String userLoginWay) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            HTLog.e("自动登录失败: userId或者token==null");
            return;
        } else {
            HTUserListener listener = THTManager.getInstance().getHTUserListener();
            if (listener != null) {
                LoginInfo loginInfo = new LoginInfo(userId, userId, token, timestamp, "登陆成功",
                        "info");
                listener.sdkLoginSuccess(THTManager.getInstance().getLoginActivity(), userLoginWay, loginInfo, account, idNumber, "sdk", channelUID);
            }

        }
        getActivity().finish();
    }

    /**
     * Keeps one dialog for the fragment's lifetime, so login, register and doPost all share it and
     * each call only changes its text.
     */
    public HTLoginLoadingDialog getLoginLoading(String text) {
        if (mHTLoginLoadingDialog == null) {
            mHTLoginLoadingDialog = new HTLoginLoadingDialog(getActivity());
        }
        mHTLoginLoadingDialog.setText(text);
        return mHTLoginLoadingDialog;
    }

    /**
     * Fills the account field from the saved account, or from uID when the account is empty, and
     * stops when both are empty. The button dialog is created once with 3000 passed to its
     * constructor; cancel does nothing and action runs the saved-token login.
     */
    public void autoLogin(UserInfo autoLoginUser) {
        if (!TextUtils.isEmpty(autoLoginUser.account)) {
            account_edit_ht.setText(autoLoginUser.account);
        } else if (!TextUtils.isEmpty(autoLoginUser.uID)) {
            account_edit_ht.setText(autoLoginUser.uID);
        } else {
            return;
        }
        if (ht_Button_LoadingDialog == null) {
            ht_Button_LoadingDialog = new HTLoginLoadingButtonDialog(getActivity(), 3000);
        }
        ht_Button_LoadingDialog.show("登录中···", new HTLoginLoadingButtonDialog.ButtonActionListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void action() {
                // The timestamp is taken when the dialog's action fires, and the login way is
                // always "sdk" for a saved user.
                loginGame(String.valueOf(System.currentTimeMillis()), autoLoginUser.token, autoLoginUser.uID, autoLoginUser.channelUID, autoLoginUser.account, autoLoginUser.idNumber, "sdk");
                getLoading().dismiss();
            }
        });
    }
}
