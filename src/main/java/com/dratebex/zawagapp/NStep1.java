/*
 * Runs both the first registration step and the login-info editor on one screen. onCreate sends an
 * empty NUserStep1 request and uses the reply's Info, FlagsMobileCode, ListFlags and Row to set
 * which rows show and to prefill the fields, the spinners and the birthday picker. GoStep2 checks
 * the form, converts the birthday back to dd-MM-yyyy and posts it through the same NUserStep1
 * call. IsUser (stored user info exists) and IsSocialUser change which rows show and which fields
 * are required or posted. InfoConfig is set only by the first reply, so GoStep2 closes the screen
 * while it is still null.
 */
package com.dratebex.zawagapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dratebex.zawagapp.LibsG.General.CustomSearchableSpinner;
import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NStep1 extends AppCompatActivity {

	/**
	 * Shared helper used here for the double-click guard, the stored user info, the app config and
	 * the network check in onResume.
	 */
	private GeneralFunctions gnClass;
	/**
	 * Supplies KeepLoginedCheck, which both server replies pass through before their results are
	 * used.
	 */
	private GeneralModel GenModelClass;
	public Bundle ReceivedExtra;
	private ConstraintLayout rl;
	/**
	 * Becomes true in onCreate when stored user info exists. It switches the form to edit mode:
	 * the username is locked, the sex and conditions rows are hidden, the password is optional and
	 * ShowRegDate is posted.
	 */
	boolean IsUser = false;
	/**
	 * Set only when the IsSocialUser extra equals "1". It hides the password row and drops the
	 * password requirement in GoStep2.
	 */
	boolean IsSocialUser = false;
	private TextView RegDateBTN, UserName, Password, Email, RegDateLabel, Mobile;
	private CustomSpinner Religion, Sex;
	private SwitchCompat ShowHideRegDate;
	private CustomSearchableSpinner Country;
	private TableRow RegDateCell;
	private LoadingAnimation LAC;
	/**
	 * The Info object from the first server reply. GoStep2 reads its UsersHideReligion and
	 * UsersHideMobile flags to decide which fields are required and which are posted.
	 */
	private JSONObject InfoConfig;
	/**
	 * The stored birthday in the server's dd-MM-yyyy form, or empty. PreBirthday reads it to
	 * choose the picker's start date.
	 */
	private String Birthday = "";
	/**
	 * Guard for the country callback. When the stored row already has a mobile, the first call
	 * only sets this to 1 and leaves Mobile alone; every later call overwrites Mobile with the
	 * dial code of the selected country.
	 */
	private int PrimLoadCountryNoNeedToSelect = 0;
	final Calendar myCalendar = Calendar.getInstance();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set view
		setContentView(R.layout.activity_nstep1);

		System.out.println("NStep1 onCreate");

		// Class Declare
		gnClass = new GeneralFunctions(this);
		GenModelClass = new GeneralModel(this);

		// get main layout
		rl = findViewById(R.id.NUser1_HolderConstraint);

		//Loading Animation Class Call
		LAC = LoadingAnimation.getInstance(rl);

		// btn
		Button Conditions_Button_NStep1 = this.findViewById(R.id.Conditions_Button_NStep1);
		Conditions_Button_NStep1.setTextColor(getResources().getColor(R.color.TXTGeneral));

		// get extra received
		this.ReceivedExtra = this.getIntent().getExtras();
		// IsSocialUser is read only when the screen was started with extras.
		if (this.ReceivedExtra != null) {
			if (this.ReceivedExtra.getString("IsSocialUser").equals("1")) {
				IsSocialUser = true;
			}
		}
		//下一步
		Button SendBTN = this.findViewById(R.id.SendBTN_NStep1);

		// view
		RegDateBTN = this.findViewById(R.id.Birthday_Value_NStep1);
		UserName = this.findViewById(R.id.UserName_Value_NStep1);
		Password = this.findViewById(R.id.Password_Value_NStep1);
		Email = this.findViewById(R.id.Email_Value_NStep1);
		Mobile = this.findViewById(R.id.Mobile_Value_NStep1);
		Religion = this.findViewById(R.id.Religion_Value_NStep1);
		RegDateLabel = this.findViewById(R.id.RegDate_View);
		ShowHideRegDate = this.findViewById(R.id.RegDateHideShow_Switch);
		RegDateCell = this.findViewById(R.id.RegDateCell);
		Sex = this.findViewById(R.id.Sex_Value_NStep1);
		TableRow Sex_Row_NStep1 = this.findViewById(R.id.Sex_Row_NStep1);
		TableRow Conditions_Row_NStep1 = this.findViewById(R.id.Conditions_Row_NStep1);
		TableRow Password_Row_NStep1 = this.findViewById(R.id.Password_Row_NStep1);
		TableRow Religion_Row_NStep1 = this.findViewById(R.id.Religion_Row_NStep1);
		Country = this.findViewById(R.id.Country_Value_NStep1);
		TableRow Mobile_Row_NStep1 = this.findViewById(R.id.Mobile_Row_NStep1);

		GeneralFunctions gnf = new GeneralFunctions(this);
		gnf.CustomToolBar(this, getString(R.string.reg_new_account));

		// The select text also marks a birthday that has not been chosen; GoStep2 rejects it just
		// like an empty value.
		RegDateBTN.setText(getString(R.string.select));


		//协议
		Conditions_Button_NStep1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When PreventDubelClick returns true, the tap is ignored, so a quick second tap
				// does nothing.
				if (gnClass.PreventDubelClick()) return;
				Intent IntentRS = new Intent(MyApplication.getContext(), WebViewBrowser.class);
				IntentRS.putExtra("URL", "/API/UserConditions" + MyProperties.getInstance().DefaultLang);
				startActivity(IntentRS);
			}
		});


		//下一步
		SendBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (gnClass.PreventDubelClick()) return;
				GoStep2();
			}
		});


		// Edit mode needs both the global user info and gnClass.UserInfo() to be non-null. This
		// runs before the server request, so the reply handler and GoStep2 both see the final
		// IsUser value.
		if (MyProperties.getInstance().UserInfoVar != null && gnClass.UserInfo() != null) {
			IsUser = true;
			UserName.setEnabled(false);
			RegDateCell.setVisibility(View.VISIBLE);
			Sex_Row_NStep1.setVisibility(View.GONE);
			Conditions_Row_NStep1.setVisibility(View.GONE);
			SendBTN.setText(getString(R.string.update));
			Password.setHint(R.string.password_for_update_only);
			gnf.CustomToolBar(this, getString(R.string.edit_login_info));

		}

		if (IsSocialUser) {
			Password_Row_NStep1.setVisibility(View.GONE);
		}


		//输入框回车以后就隐藏键盘
		Email.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					v.clearFocus();
					GeneralFunctions.hideSoftKeyboard(NStep1.this);

					return true;
				}
				return false;
			}
		});

		//输入框回车以后就隐藏键盘
		Mobile.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					v.clearFocus();
					GeneralFunctions.hideSoftKeyboard(NStep1.this);

					return true;
				}
				return false;
			}
		});

		// The password field gets the same Enter handling only in edit mode.
		if (IsUser) {
			//密码输入框回车以后就隐藏键盘
			Password.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

						v.clearFocus();
						GeneralFunctions.hideSoftKeyboard(NStep1.this);

						return true;
					}
					return false;
				}
			});
		}


		// Religion starts hidden. The reply shows it again unless Info sets UsersHideReligion to
		// 1.
		Religion_Row_NStep1.setVisibility(View.GONE);


		// Loading Animation Start
		LAC.LoadingShow(true, false);

		//注册step1，加载数据
		UsersModel UserModel = new UsersModel(this);
		// Empty post vars, so this request only loads what the form needs. The handler reads
		// FlagsMobileCode, Info, ListFlags and Row from the reply; GoStep2 later calls NUserStep1
		// again with the filled form.
		HashMap<String, String> PostVars = new HashMap<String, String>();
		UserModel.NUserStep1(PostVars, new ServerCallback() {
			@Override
			public void onSuccess(String APIResponseCode, final JSONObject MSGsResponse) {

				// Loading Animation Stop
				LAC.LoadingHide();

				// User need to Active his account befor continue
				if (APIResponseCode.equals("2") && MSGsResponse.optString("NeedActiveNewAccount").equals("1")) {
					try {
						// The isFinishing check skips the dialog on a closing activity, and any
						// exception while building or showing it is swallowed.
						if (!(NStep1.this).isFinishing()) {
							AlertDialog.Builder alert = new AlertDialog.Builder(NStep1.this, R.style.DialogCM);
							@SuppressLint("InflateParams") TextView inflateMsgs = (TextView) LayoutInflater.from(NStep1.this).inflate(R.layout.alert_dialog, null, false);

							alert.setTitle(R.string.can_not_continue);
							inflateMsgs.setText(R.string.can_not_continue_need_active_first);
							alert.setView(inflateMsgs);

							alert.setPositiveButton(R.string.continue_b, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
							alert.setIcon(android.R.drawable.ic_dialog_alert);

							alert.show();
						}

					} catch (Exception e) {
					}
				}

				// When KeepLoginedCheck returns false, the handler stops here. The Callable handed
				// to it finishes this screen if it is called.
				if (!GenModelClass.KeepLoginedCheck(APIResponseCode, NStep1.this, MSGsResponse, new Callable<Void>() {
					public Void call() throws Exception {
						finish();
						return null;
					}
				})) {
					return;
				}

				// The dial-code map is needed to prefill Mobile below, so a reply without it
				// closes the screen.
				if (MSGsResponse.optJSONObject("FlagsMobileCode") == null) {
					finish();
					return;
				}


				final JSONObject FlageMobileCode = MSGsResponse.optJSONObject("FlagsMobileCode");
				InfoConfig = MSGsResponse.optJSONObject("Info");
				// LSocial equal to 1 hides the password row like the IsSocialUser extra does, but
				// it does not change IsSocialUser.
				if (MSGsResponse.optString("LSocial").equals("1")) {
					Password_Row_NStep1.setVisibility(View.GONE);
				}

				// Row holds an existing account's stored values. Every read below checks it for
				// null, so a reply without it leaves those fields at their defaults.
				JSONObject MSR = MSGsResponse.optJSONObject("Row");


				/******************************************
				 * Birthday
				 ******************************************/
				//生日
				try {
					// The server sends dd-MM-yyyy and the button shows yyyy-MM-dd, so the same
					// day, month and year are reordered year first. An unparsable date keeps the
					// select text.
					if (MSR != null && !MSR.optString("Birthday").isEmpty()) {
						Birthday = MSR.optString("Birthday");
						Date InDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(Birthday);
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						RegDateBTN.setText(dateFormat.format(InDate));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// This runs after Birthday is set, so the picker opens on the stored date instead
				// of the 28-years-ago default.
				PreBirthday();
				/******************************************
				 * END Birthday
				 ******************************************/


				//账户
				if (MSR != null && !MSR.optString("UserName").isEmpty()) {
					UserName.setText(MSR.optString("UserName"));
				}
				//邮箱
				if (MSR != null && !MSR.optString("Email").isEmpty()) {
					Email.setText(MSR.optString("Email"));
				}

				//隐藏注册日期
				if (MSR != null && MSR.optString("HideRegDateStatus").equals("1")) {
					ShowHideRegDate.setChecked(false);
				} else {
					ShowHideRegDate.setChecked(true);
				}


				//注册日期
				if (MSR != null && !MSR.optString("RegDateShow").isEmpty()) {
					RegDateLabel.setText(MSR.optString("RegDateShow"));
				} else {
					RegDateCell.setVisibility(View.GONE);
				}

				//隐藏宗教
				if (!MSGsResponse.optJSONObject("Info").optString("UsersHideReligion").equals("1")) {
					Religion_Row_NStep1.setVisibility(View.VISIBLE);
					//宗教
					String ReligionID = "0";
					// ReligionID stays 0 when there is no row or the stored value is 0. GoStep2
					// treats 0 as not chosen whenever religion is shown.
					if (MSR != null && !MSR.optString("ReligionID").equals("0")) {
						ReligionID = MSR.optString("ReligionID");
					} else {
						ReligionID = "0";
					}


					JSONArray UsersReligion = MSGsResponse.optJSONObject("Info").optJSONArray("UsersReligion");
					Religion.ToSelect(UsersReligion, ReligionID);
				}

				//国家
				String SelectedCountryID_DB = "0";
				if (MSR != null && !MSR.optString("CountryID").equals("0")) {
					SelectedCountryID_DB = MSR.optString("CountryID");
				} else if (!MSGsResponse.has("SelectedCountryID") || MSGsResponse.optString("SelectedCountryID").isEmpty()) {
					SelectedCountryID_DB = "0";
				} else {
					SelectedCountryID_DB = MSGsResponse.optString("SelectedCountryID");
				}


				// ListFlags
				Country.ToSelectDB(MSGsResponse.optJSONArray("ListFlags"), SelectedCountryID_DB, new ServerCallback() {
					@Override
					public void onSuccess(String APIResponseCode, JSONObject MSGsResponse) {
						if (PrimLoadCountryNoNeedToSelect == 0 && MSR != null && !MSR.optString("Mobile").isEmpty()) {
							PrimLoadCountryNoNeedToSelect = 1;
						} else {
							Mobile.setText(FlageMobileCode.optString(Country.SelectedValue));
						}
					}
				});


				// Mobile
				if (MSR != null && !MSR.optString("Mobile").isEmpty()) {
					Mobile.setText(MSR.optString("Mobile"));
				}

				try {
					//性别
					JSONObject item1 = new JSONObject();
					item1.put("1", getString(R.string.iam_male));
					item1.put("2", getString(R.string.iam_woman));

					JSONArray SexList = new JSONArray();
					SexList.put(item1);

					Sex.ToSelect(SexList, "0");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// UsersHideMobile 1 hides the mobile row, and GoStep2 then neither requires nor
				// posts Mobile.
				if (MSGsResponse.optJSONObject("Info").optString("UsersHideMobile").equals("1")) {
					Mobile_Row_NStep1.setVisibility(View.GONE);
				} else {
					// With a stored row but no stored mobile, Mobile is prefilled with the dial
					// code for the country chosen above.
					if (MSR != null && MSGsResponse.optJSONObject("FlagsMobileCode").optString(SelectedCountryID_DB) != null) {
						if (MSR.optString("Mobile").isEmpty()) {
							Mobile.setText(MSGsResponse.optJSONObject("FlagsMobileCode").optString(SelectedCountryID_DB));
						}
					}
				}


			}
		});


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar home arrow acts like Back; any other item goes to the default handling.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Refers to the same view as RegDateBTN, looked up again in PreBirthday. The picker's select
	 * listener writes the chosen date into it.
	 */
	EditText edittext;


	/******************************************
	 * Birthday
	 ******************************************/

	private void PreBirthday() {
		// 时间选择器
		Date MySelecteDate = null;
		// Start date: 28 years before today when no birthday is stored, otherwise the stored
		// dd-MM-yyyy date.
		if (Birthday.isEmpty()) {
			Calendar calNow = Calendar.getInstance();
			calNow.add(Calendar.YEAR, -28);
			MySelecteDate = calNow.getTime();
		} else {
			try {
				MySelecteDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(Birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		//用户选择的日期
		Calendar MySelectedDateCal = Calendar.getInstance();
		MySelectedDateCal.setTime(MySelecteDate);

		//最小日期
		Calendar FromDate = Calendar.getInstance();
		// The pickable range runs from 101 to 19 years before today. For example, in year Y only
		// birth years from Y-101 to Y-19 can be chosen, and the 28-year default lies inside that
		// range.
		FromDate.add(Calendar.YEAR, -101);

		//最大日期
		Calendar ToDate = Calendar.getInstance();
		ToDate.add(Calendar.YEAR, -19);


		edittext = findViewById(R.id.Birthday_Value_NStep1);

		// The picker shows only year, month and day, and it opens on each tap of the birthday
		// field. A chosen date is written as yyyy-MM-dd, the form GoStep2 parses back.
		final TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				edittext.setText(sdf.format(date));
			}
		})
				//年月日时分秒 的显示与否，不设置则默认全部显示
				.setType(new boolean[]{true, true, true, false, false, false})
				.setCancelText(getString(R.string.back))
				.setSubmitText(getString(R.string.save_selection))
				.setDate(MySelectedDateCal)
				.setTitleText(getString(R.string.birthday_n))
				.setOutSideCancelable(false)
				.isCyclic(false)
				.setRangDate(FromDate, ToDate)
				.isDialog(true)
				.setLabel("", "", "", "hours", "mins", "seconds")
				.build();


		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pvTime.show();
			}
		});


	}

	/******************************************
	 * Register From
	 ******************************************/
	private void GoStep2() {

		// InfoConfig is set only by the first reply, so submitting before that reply arrives, or
		// after a reply with no Info, closes the screen.
		if (InfoConfig == null) {
			finish();
			return;
		}


		// A single combined test shows the all-fields dialog when any required value is missing:
		// username, email, country, birthday (empty or still the select text), a password for a
		// new non-social account, religion when shown, sex for a new account, and mobile when
		// shown.
		if (UserName.getText().toString().trim().length() == 0 || (!IsUser && !IsSocialUser && Password.getText().toString().trim().length() == 0) || Email.getText().toString().trim().length() == 0 || Country.toString().trim().length() == 0 || Country.toString().isEmpty() || (InfoConfig != null && InfoConfig.optString("UsersHideReligion") != null && !InfoConfig.optString("UsersHideReligion").equals("1") && Religion.SelectedValue.equals("0")) || (!IsUser && Sex.SelectedValue.equals("0")) || RegDateBTN.getText().toString().isEmpty() || RegDateBTN.getText().toString().equals(getString(R.string.select)) || (InfoConfig != null && InfoConfig.optString("UsersHideMobile") != null && !InfoConfig.optString("UsersHideMobile").equals("1") && Mobile.getText().toString().isEmpty())) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogCM);
			@SuppressLint("InflateParams") TextView inflateMsgs = (TextView) LayoutInflater.from(this).inflate(R.layout.alert_dialog, null, false);

			alert.setTitle(R.string.error);
			inflateMsgs.setText(R.string.all_fileds_needed);
			alert.setView(inflateMsgs);

			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			alert.setIcon(android.R.drawable.ic_dialog_alert);


			alert.show();
			return;
		}

		//check format email
		if (!Patterns.EMAIL_ADDRESS.matcher(Email.getText().toString().trim()).matches()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogCM);
			@SuppressLint("InflateParams") TextView inflateMsgs = (TextView) LayoutInflater.from(this).inflate(R.layout.alert_dialog, null, false);

			alert.setTitle(R.string.error);
			inflateMsgs.setText(R.string.email_wrong);
			alert.setView(inflateMsgs);

			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();
			return;
		}

		//Configration POST Vars
		HashMap<String, String> PostVars = new HashMap<String, String>();
		PostVars.put("Email", Email.getText().toString().trim());
		PostVars.put("CountryID", Country.SelectedValue);

		// The button text is in yyyy-MM-dd and is posted as dd-MM-yyyy. If it does not parse, the
		// text is posted unchanged.
		String RegDateMe = RegDateBTN.getText().toString();
		//格式化时间为了传给服务器
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date date = fmt.parse(RegDateMe);
			// After parsing, the same formatter is switched to the server's pattern to write the
			// output.
			fmt.applyPattern("dd-MM-yyyy");
			RegDateMe = fmt.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		PostVars.put("Birthday", RegDateMe);

		// Mobile and ReligionID are posted only under the same hide flags that made them required
		// above.
		if (InfoConfig != null && !InfoConfig.optString("UsersHideMobile").equals("1")) {
			PostVars.put("Mobile", Mobile.getText().toString().trim());
		}


		if (InfoConfig != null && !InfoConfig.optString("UsersHideReligion").equals("1")) {
			PostVars.put("ReligionID", Religion.SelectedValue);
		}


		// A new account sends UserName, Password and a copy of it as RePassword. Edit mode sends a
		// password only when one is typed and the user is not social, and it always sends
		// ShowRegDate.
		if (!IsUser) {
			PostVars.put("UserName", UserName.getText().toString().trim());
			PostVars.put("Password", Password.getText().toString().trim());
			PostVars.put("RePassword", Password.getText().toString().trim());
		} else {
			if (!IsSocialUser && !Password.getText().toString().isEmpty()) {
				PostVars.put("Password", Password.getText().toString().trim());
				PostVars.put("RePassword", Password.getText().toString().trim());
			}

			PostVars.put("ShowRegDate", ShowHideRegDate.isChecked() ? "1" : "0");
		}

		// Sex is sent only for a new account, because edit mode hides that row.
		if (!IsUser) {
			PostVars.put("Sex", Sex.SelectedValue);
		}

		// Loading Animation Start
		LAC.LoadingShow(true, false);

		//注册step1
		UsersModel UserModel = new UsersModel(this);
		// Same call as the load in onCreate, now carrying the form values.
		UserModel.NUserStep1(PostVars, new ServerCallback() {
			@Override
			public void onSuccess(String APIResponseCode, final JSONObject MSGsResponse) {

				// Loading Animation Stop
				LAC.LoadingHide();

				// User need to Active his account befor continue
				if (APIResponseCode.equals("2") && MSGsResponse.optString("NeedActiveNewAccount").equals("1")) {
					try {
						if (!(NStep1.this).isFinishing()) {
							AlertDialog.Builder alert = new AlertDialog.Builder(NStep1.this, R.style.DialogCM);
							@SuppressLint("InflateParams") TextView inflateMsgs = (TextView) LayoutInflater.from(NStep1.this).inflate(R.layout.alert_dialog, null, false);

							alert.setTitle(R.string.can_not_continue);
							inflateMsgs.setText(R.string.can_not_continue_need_active_first);
							alert.setView(inflateMsgs);

							alert.setPositiveButton("متابعة", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
							alert.setIcon(android.R.drawable.ic_dialog_alert);

							alert.show();
						}
					} catch (Exception e) {
					}
					return;
				}


				// SujNamesAvi holds suggested usernames. Tapping one copies it into UserName for
				// another submit, and the positive button only closes the list. The list is built
				// and shown on the UI thread, and only while the activity is not finishing.
				if (APIResponseCode.equals("2") && MSGsResponse.optJSONArray("SujNamesAvi") != null) {

					if (!(NStep1.this).isFinishing()) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								List<String> listItems = new ArrayList<>();
								JSONArray ActionListItems = MSGsResponse.optJSONArray("SujNamesAvi");

								for (int i = 0; i < ActionListItems.length(); i++) {
									listItems.add(ActionListItems.optString(i));
								}


								final CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);

								//使用alertdialog中的setItems（）方法实现
								AlertDialog.Builder builder = new AlertDialog.Builder(NStep1.this);
								builder.setTitle(R.string.username_not_aviliable);

								builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UserName.setText(charSequenceItems[which]);
									}
								});
								builder.setPositiveButton(R.string.wnat_to_write_username, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {

									}
								});

								if (!(NStep1.this).isFinishing()) {
									AlertDialog dialog = builder.create();
									dialog.show();
								}


							}
						});


					}

				}


				// This call passes no Callable; a false result ends the handling here.
				if (!GenModelClass.KeepLoginedCheck(APIResponseCode, NStep1.this, MSGsResponse)) {
					return;
				}

				// RegDone 1 moves on. If the app config's AfterStep1ShowStep2 is 1, it goes to
				// NStep2P1 marked ComeFromStep1; otherwise it goes to Start with CLEAR_TOP, which
				// closes any activities above an existing Start.
				if (MSGsResponse.optString("RegDone").equals("1")) {
					if (gnClass.Config().optString("AfterStep1ShowStep2").equals("1")) {
						Intent IntentRS = new Intent(MyApplication.getContext(), NStep2P1.class);
						IntentRS.putExtra("ComeFromStep1", "1");
						startActivity(IntentRS);
					} else {
						Intent IntentRS = new Intent(MyApplication.getContext(), Start.class);
						IntentRS.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(IntentRS);
					}
				} else {
					try {
						// Keeps the locally held user info in step with the mobile the server
						// saved. A new registration has neither user info nor a Row to read.
						if (IsUser && MSGsResponse.optJSONObject("Row") != null)
							gnClass.UserInfo().put("Mobile", MSGsResponse.optJSONObject("Row").optString("Mobile"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Any other outcome shows the server's Result text, if there is one, and
					// leaves the form open for changes.
					if (!MSGsResponse.optString("Result").isEmpty()) {
						Toast.makeText(NStep1.this, MSGsResponse.optString("Result"), Toast.LENGTH_LONG).show();
					}
				}

			}
		});

	}


	// for close keyboard when click ouside the edite text
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only up and move events while an EditText outside web views has focus can hide the
		// keyboard. The event is always passed on afterwards.
		View v = getCurrentFocus();
		if (v != null &&
				(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
				v instanceof EditText &&
				!(v.getClass().getName().startsWith("android.webkit."))) {
			int scrcoords[] = new int[2];
			v.getLocationOnScreen(scrcoords);
			// The raw screen point is shifted into the view's parent coordinates. For example, raw
			// x 50, left 20 and screen x 100 give -30, which is below left 20, so the touch counts
			// as outside and the keyboard hides.
			float x = event.getRawX() + v.getLeft() - scrcoords[0];
			float y = event.getRawY() + v.getTop() - scrcoords[1];
			if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
				GeneralFunctions.hideSoftKeyboard(this);
		}
		return super.dispatchTouchEvent(event);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// The helper's network check runs on each resume; its return value is not used here.
		gnClass.haveNetworkConnection();

	}


	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped by LocaleHelper before it is attached, so this screen's
		// resource lookups go through the wrapped context.
		super.attachBaseContext(LocaleHelper.onCreate(newBase));
	}


}
