package com.gartabex.android.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.auth.AccountListener;
import app.ads3.AdComponent;
import app.session.SessionHolder;
import app.account.ContactBlockManager;
import app.contacts.api.BlockingContactCallbacks;
import callbacks.DialerInterface;
import callbacks.NextPlusDialogListener;
import app.calls.CallManager;
import app.contacts.api.ContactService;
import dialer.DialFeedback;
import rewards.earning.EarningServiceImpl;
import app.messaging2.EmergencyNumbers;
import app.ads4.AppInfo;
import app.ads4.CallAddressHelper;
import app.ads4.EmptyEarningListener;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;
import app.network.ServiceUrlBuilder;
import optional.Maybe;
import io.reactivex.Observable;
import app.gartabex.GartabexApiClient;
import app.ads.EarningCallbackListener;
import io.reactivex.schedulers.Schedulers;
import app.services.AppServices;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonemetadata;
import com.google.i18n.phonenumbers.Phonenumber;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.ContactsMakeCallActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.StoreActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.earning.NoBalanceAlertDialogFragment;
import com.gartabex.android.earning.NoBalanceBottomSheet;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.billing.impl.RatePlanImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Entitlement;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.network.responses.RateplanLookupResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.CurrencyUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.voice.CallingService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One instance serves as the touch, click, long-click and text listener for every keypad view, and
 * as the blocking, dialer, dialog and permission callback target, so all results from dialogs and
 * the permission request come back into the same call flow and share the fields below.
 */
public class DialerFragment
	extends BaseBlockingEarningFragment
	implements View.OnTouchListener,
	           View.OnClickListener,
	           TextWatcher,
	           View.OnLongClickListener,
	           BlockingContactCallbacks,
	           DialerInterface,
	           NextPlusDialogListener,
	           EasyPermissions.PermissionCallbacks
{
	public static final String TAG = "DialerFragment";
	/**
	 * Tags are the simple class name plus a suffix; the same string is passed to showDialog,
	 * matched in onCreateDialog and looked up again in dismissDialog, so all three must stay
	 * identical.
	 */
	public static final String TAG_DIALOG_EARNING_NO_INVENTORY = DialerFragment.class.getSimpleName() + "TAG_DIALOG_EARNING_NO_INVENTORY";
	public static final String TAG_DIALOG_EARNING_ERROR = DialerFragment.class.getSimpleName() + "TAG_DIALOG_EARNING_ERROR";
	private static final String TAG_DIALOG_MVNO_GET_CREDIT = DialerFragment.class.getSimpleName() + "TAG_DIALOG_MVNO_GET_CREDIT";
	private static final String TAG_DIALOG_ERROR_403 = TAG + "TAG_DIALOG_ERROR_403";

	private static final String TPTN_ALLOCATION_DIALOG = "tptn_allocation_dialog";
	private static final String TPTN_ALLOCATION_FAILED_DIALOG = "tptn_allocation_failed_dialog";
	private static final String DIALOG_EARN_CREDITS = "com.gartabex.android.fragment.DIALOG_EARN_CREDITS";
	private static final String KEY_PHONE_NUMBER = "PHONE_NUMBER";
	private static final String INPUT_MESSAGE_DIALOG = "invite_message_dialog";
	private static final String DIALOG_FRIEND_FOUND = "com.gartabex.android.fragment.DIALOG_FRIEND_FOUND";
	/**
	 * Compared against whole minutes in lookedupPersona: an int minute count of 0 or 1 is <= 1.0
	 * and opens the earn-credits dialog instead of calling.
	 */
	private static final double DEFAULT_LOW_BALANCE_THRESHOLD = 1.0;

	/**
	 * Request code sent with the insert-contact intent; since that intent is started on the
	 * activity, the result goes to the activity.
	 */
	private static final int REQUEST_ADD_CONTACT = 2;
	public static final int ID_DIALOG_EARNING_NO_INVENTORY = 5;
	public static final int ID_DIALOG_EARNING_ERROR = 6;
	private static final int ID_DIALOG_MVNO_GET_CREDIT = 8;
	public static final int ID_DIALOG_ERROR_403 = 10;
	private static final int TPTN_ALLOCATION_DIALOG_ID = 11;
	/**
	 * The ids from here down are handed to dialog factories and compared in the click callbacks;
	 * onPositiveOrNeutralClicked checks ID_DIALOG_ERROR_403 by id rather than by tag.
	 */
	private static final int TPTN_ALLOCATION_ERROR_DIALOG_ID = 1338;
	private static final int INPUT_MESSAGE_DIALOG_ID = 1337;
	private static final int ID_DIALOG_EARN_CREDITS = 1339;
	/**
	 * Passed to EasyPermissions.requestPermissions and returned as requestCode to
	 * onPermissionsGranted and onPermissionsDenied.
	 */
	private static final int PERMISSIONS_REQUEST = 2674;

	private ImageView mDeleteButton;
	private ImageButton mDialButton;
	private String deeplinkPhoneNumber;
	private TextView userMinutesLeft;
	private View rateLayout;
	private TextView locale;
	private TextView rate;
	private TextView addToContacts;
	private View contactLayout;
	private TextView contactName;
	private TextView contactType;
	private EditText mDigits;
	/**
	 * True once afterTextChanged has written a formatted string into the field; it is reset for
	 * emergency numbers and for input too short to parse, which forces the next valid edit to be
	 * rewritten.
	 */
	private boolean isFormatted = false;
	/**
	 * Last text afterTextChanged wrote into the field, formatted or emergency form; the dial
	 * button and updateContactUi test it against the emergency lists rather than reading the
	 * field.
	 */
	private String inputString = "";
	/**
	 * Written on the io thread by fetchRateFromServer and read on the main thread by updateRateUi,
	 * hence volatile; null means the last successful lookup carried no plan body.
	 */
	private volatile String ratePlanCost = "";
	/**
	 * Default region for parsing typed input and the region whose numbers keep their original
	 * entry format; read once in onCreate.
	 */
	private String addressbookCountryISOCode;
	private ImageView tabShadow;
	private DialFeedback mDialFeedback;
	private View mInviteButton;
	private View mMinuteBalanceButton;
	/**
	 * Raw response of the latest rate lookup, overwritten by each fetchRateFromServer call on the
	 * io thread.
	 */
	public RateplanLookupResponse rateplanLookupResponse = null;
	/**
	 * Passed to lookedupPersona when dialing; searchForPersona resets it to null whenever it
	 * accepts a contact method.
	 */
	private Persona personaToCall = null;
	/**
	 * Set only when a permission request is issued; while it is null, permission results are not
	 * forwarded and the grant and denial callbacks do nothing.
	 */
	private PermissionsUtil.CallingPermissionCallback callingPermissionsCallback = null;

	/**
	 * The three blocking fields park a call that hit a blocked address, so onPositiveClicked can
	 * unblock that address and onUnblockingContactMethodSuccess can retry the same call.
	 */
	private String blockingToAddress;
	private CallingService.CallAddressType blockingCallAddressType;
	private String blockingDisplayString;

	//Dialogs Fragment
	private static EarnCreditsDialogFragment earnCreditsDialogFragment;
	/**
	 * Both dialog references are static, so they are shared by every instance and outlive it; the
	 * nested dialog's negative button dismisses through friendFoundDialogFragment.
	 */
	private static SearchResultDialogFragment friendFoundDialogFragment;

	/**
	 * Created for each accepted number in searchForPersona; onResume refetches the rate for its
	 * number and onDestroy unregisters it.
	 */
	private PhoneUserListener userListenerWithPhone;
	
	/**
	 * Static, so the last dialed number survives recreation; tapping dial on an empty field writes
	 * it back instead of calling.
	 */
	private static String recentphoneNumber = "";
	/**
	 * Rate per minute from the last successful lookup, written on the io thread and read on the
	 * main thread and by the nested dialog; 0 means no paid rate, which skips every balance check.
	 */
	private static volatile double ratePerMin = 0;
	private final String obtainedNumberString = null;
	/**
	 * Overwritten by getCallRate with the logged-in user's current persona before its TPTN is
	 * read.
	 */
	private Persona persona;

	/**
	 * Define What happens when EarningListener is invoked.
	 */
	private final EarningServiceListener earningServiceListener = new EmptyEarningListener()
	{
		/**
		 * What to do when there's an error getting Offer Wall.
		 */
		@Override
		public void onOfferWallFailed(EarningServiceListener.EarningErrorCode errorCode)
		{
			LogHelper.logDebug();
			// Each earning callback closes the progress dialog by tag first, so the spinner never
			// stays over the error dialog shown next.
			dismissDialog("com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS");
	
			// NO_OFFER_WALL is reported as no inventory; any other error code gets the generic
			// earning error dialog.
			if(errorCode == EarningServiceListener.EarningErrorCode.NO_OFFER_WALL)
			{
				LogHelper.logDebug();
				showDialog(TAG_DIALOG_EARNING_NO_INVENTORY);
			}
			else
			{
				LogHelper.logDebug();
				showDialog(TAG_DIALOG_EARNING_ERROR);
			}
		}

		@Override
		public void onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode errorCode)
		{
			LogHelper.logDebug();
			dismissDialog("com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS");
			if(errorCode == EarningServiceListener.EarningErrorCode.NO_VIDEO)
			{
				LogHelper.logDebug();
				showDialog(TAG_DIALOG_EARNING_NO_INVENTORY);
			}
			else
			{
				// Only on FAILED, and only while an activity exists because it builds the callback
				// listener, the service is asked to preload again before the error dialog is
				// shown.
				if (errorCode == EarningServiceListener.EarningErrorCode.FAILED && getActivity() != null)
				{
					AdComponent adComponent = gartaBexAPI.getEarningService();
					EarningCallbackListener earningCallbackListener = new EarningCallbackListener(
							getActivity().getApplicationContext(), getActivity());
					((EarningServiceImpl) adComponent).preload(earningCallbackListener);
				}
				LogHelper.logDebug();
				showDialog(TAG_DIALOG_EARNING_ERROR);
			}
		}

		@Override
		public void onOfferWallDismissed()
		{
			LogHelper.logDebug();
			// Dismissal callbacks can arrive after detaching, and dismissDialog calls
			// getChildFragmentManager, which throws on a detached fragment, so the dismissal is
			// skipped then.
			if (isAdded()) {
				dismissDialog("com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS");
			}
		}

		@Override
		public void onRewardedVideoDismissed()
		{
			LogHelper.logDebug();
			if (isAdded()) {
				dismissDialog("com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS");
			}
		}

		@Override
		public void onOfferWallShown()
		{
			LogHelper.logDebug();
			dismissDialog("com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS");
		}

		@Override
		public void onRewardEarned(int amount)
		{
			LogHelper.logDebug();
			dismissDialog("com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS");
		}
	};

	/**
	 * Used as the analytics screenname extra and as both source arguments when an invite is sent.
	 */
	@Override
	public String getScreenName()
	{
		return "Dialpad";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Parsing and formatting use this cached value for the fragment's whole life, while
		// getCallRate reads the setting again on each lookup.
		addressbookCountryISOCode = gartaBexAPI.getSettingsStore().getAddressBookCountryCode();
		// Created here, reset in onResume, and its tone generator is released in onPause.
		mDialFeedback = new DialFeedback(getActivity());
		// KEY_PHONE_NUMBER, set by newInstance, only prefills the field later in onCreateView; the
		// address and display pair from newInstanceWithInstantCall places a call right away,
		// before any view exists, and is ignored when KEY_PHONE_NUMBER is also present.
		if(getArguments() != null && getArguments().containsKey(KEY_PHONE_NUMBER))
		{
			deeplinkPhoneNumber = getArguments().getString(KEY_PHONE_NUMBER);
		}
		else if (getArguments() != null
				&& getArguments().containsKey("com.gartabex.android.fragment.INTENT_ADDRESS_TO_CALL")
				&& getArguments().containsKey("com.gartabex.android.fragment.INTENT_DISPLAY_STRING"))
		{
			String addressToCall = getArguments().getString("com.gartabex.android.fragment.INTENT_ADDRESS_TO_CALL");
			String displayString = getArguments().getString("com.gartabex.android.fragment.INTENT_DISPLAY_STRING");
			// On first creation the views do not exist yet, so mDigits is null and the clear only
			// runs when a field already exists.
			if (mDigits != null)
			{
				mDigits.setText("");
			}
			// A JID whose SMS domain flag is 0 is called as a JID; otherwise any address with '@'
			// is still a JID and everything else is PSTN, so '+15551234567' goes out as PSTN.
			if(JidUtil.isJid(addressToCall) && JidUtil.getSmsDomainFlag(addressToCall) == 0)
			{
				makeCallWithPermissions(addressToCall, CallingService.CallAddressType.JID, displayString);
			}
			else
			{
				CallingService.CallAddressType type;
				if (addressToCall.contains("@"))
				{
					type = CallingService.CallAddressType.JID;
				}
				else
				{
					type = CallingService.CallAddressType.PSTN;
				}
				makeCallWithPermissions(addressToCall, type, displayString);
			}
		}

		// The same listener instance is removed in onDestroy, so it receives earning events for
		// the fragment's whole life.
		AdComponent adComponent = gartaBexAPI.getEarningService();
		((EarningServiceImpl) adComponent).addListener(earningServiceListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup fragmentView;
		// When inflation throws, the method returns null and none of the view fields are set.
		try
		{
			fragmentView = (ViewGroup)inflater.inflate(R.layout.fragment_dialer, container, false);
		}
		catch (Exception e)
		{
			LogHelper.logError();
			fragmentView = null;
		}
		if (fragmentView != null)
		{
			fragmentView = (ViewGroup)inflater.inflate(R.layout.fragment_dialer, container, false);

			tabShadow = (ImageView)fragmentView.findViewById(R.id.tab_shadow);
			// The tab shadow is hidden only when the host is HomeActivity.
			if (getActivity() instanceof HomeActivity)
				tabShadow.setVisibility(View.GONE);

			// The fragment is the field's own text watcher, so every edit, whether typed, from
			// keyPressed or from setText, runs afterTextChanged.
			mDigits = (EditText)fragmentView.findViewById(R.id.digits);
			mDigits.addTextChangedListener(this);
			mDigits.setOnClickListener(this);
			mDigits.setOnLongClickListener(this);
			userMinutesLeft = (TextView)fragmentView.findViewById(R.id.minutes_left);
			mDialButton = (ImageButton)fragmentView.findViewById(R.id.dialButton);
			mDialButton.setOnClickListener(this);
			mInviteButton = fragmentView.findViewById(R.id.invite_button);
			mInviteButton.setOnClickListener(this);
			mMinuteBalanceButton = fragmentView.findViewById(R.id.get_more_button);
			mMinuteBalanceButton.setOnClickListener(this);
			rateLayout = fragmentView.findViewById(R.id.rate_layout);
			locale = (TextView)fragmentView.findViewById(R.id.locale);
			rate = (TextView)fragmentView.findViewById(R.id.rate);
			contactLayout = fragmentView.findViewById(R.id.contact_layout);
			contactName = (TextView)fragmentView.findViewById(R.id.contact_name);
			contactType = (TextView)fragmentView.findViewById(R.id.contact_type);
			mDeleteButton = (ImageView)fragmentView.findViewById(R.id.delete_digits_button);
			mDeleteButton.setOnClickListener(this);
			mDeleteButton.setOnLongClickListener(this);
			// Delete starts hidden; afterTextChanged shows it at the first character.
			mDeleteButton.setVisibility(View.INVISIBLE);
			addToContacts = (TextView)fragmentView.findViewById(R.id.add_to_contact);
			addToContacts.setOnClickListener(this);
			setupKeypad(fragmentView);
			setActionBar((AppCompatActivity)getActivity());
			((ContactManager)gartaBexAPI.getContactService()).addListener(this);

			// A deep-link number is shown only when its E.164 form is a valid phone string; the
			// raw text is inserted, and that setText runs afterTextChanged, which formats it and
			// starts the contact and rate lookup.
			if (!TextUtils.isEmpty(deeplinkPhoneNumber))
			{
				String phoneNumber = PhoneNumberHelper.toE164(deeplinkPhoneNumber);
				if (PhoneNumberHelper.isValidPhoneString(phoneNumber))
				{
					mDigits.setText(deeplinkPhoneNumber);
					mDeleteButton.setVisibility(View.VISIBLE);
				}
			}
		}
		return fragmentView;
	}
	
	/**
	 * Installs a custom action bar view with the keypad title and a back control that navigates up
	 * to the parent activity with a closing slide; the host must be a BaseActivity for the cast to
	 * succeed.
	 */
	private void setActionBar(AppCompatActivity activity)
	{
		// Needed so onOptionsItemSelected receives the contacts menu item.
		setHasOptionsMenu(true);

		((BaseActivity)activity).setHomeButtonVisibility(true, true);
		ActionBar actionBar = activity.getSupportActionBar();

		ActionBar.LayoutParams customLayoutParams =
			new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
		ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		View customHomeBar =
			getActivity().getLayoutInflater().inflate(R.layout.actionbar_custom, (ViewGroup)null);

		setActionBarTexts(customHomeBar);
		actionBar.setCustomView(customHomeBar, customLayoutParams);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0.0F);

		// Navigation goes to the parent activity declared for the host, not back through the task
		// stack.
		customHomeBar.findViewById(R.id.action_bar_extended_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = NavUtils.getParentActivityIntent(getActivity());
				NavUtils.navigateUpTo(getActivity(), intent);
				getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
			}
		});
	}

	private void setActionBarTexts(View customView)
	{
		if (customView == null)
			return;

		TextView titleTxt = (TextView)customView.findViewById(R.id.actionbar_title);

		String title = getActivity().getResources().getString(R.string.keypad_actionbar_title);

		titleTxt.setText(title);
	}

	/**
	 * Every digit key plus star, pound and delete sends clicks to onClick; zero also gets a long
	 * click, which onLongClick turns into '+'.
	 */
	private void setupKeypad(ViewGroup parent)
	{
		if (parent == null)
			return;
			
		parent.findViewById(R.id.one).setOnClickListener(this);
		parent.findViewById(R.id.two).setOnClickListener(this);
		parent.findViewById(R.id.three).setOnClickListener(this);
		parent.findViewById(R.id.four).setOnClickListener(this);
		parent.findViewById(R.id.five).setOnClickListener(this);
		parent.findViewById(R.id.six).setOnClickListener(this);
		parent.findViewById(R.id.seven).setOnClickListener(this);
		parent.findViewById(R.id.eight).setOnClickListener(this);
		parent.findViewById(R.id.nine).setOnClickListener(this);
		parent.findViewById(R.id.star).setOnClickListener(this);
		parent.findViewById(R.id.delete_digits_button).setOnClickListener(this);
		
		View button0 = parent.findViewById(R.id.zero);
		button0.setOnClickListener(this);
		button0.setOnLongClickListener(this);
		
		parent.findViewById(R.id.pound).setOnClickListener(this);
		
		// Focus stays on the field so hardware keys and the cursor act on it.
		mDigits.requestFocus();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Pairs with onPause, which releases the tone generator.
		mDialFeedback.reset();

		// A number already looked up gets its rate fetched again, so changes to balance or rate
		// made elsewhere show on return.
		if(userListenerWithPhone != null)
		{
			getCallRate(userListenerWithPhone.phoneNumber);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The generator is released under the shared lock so onTouch cannot call stopTone on a
		// released generator; setting it to null makes onTouch skip it.
		synchronized (mDialFeedback.toneGeneratorLock)
		{
			ToneGenerator toneGenerator = mDialFeedback.toneGenerator;
			if (toneGenerator != null)
			{
				toneGenerator.release();
				mDialFeedback.toneGenerator = null;
			}
		}
	}

	@Override
	public void onUnblockingContactMethodSuccess()
	{
		super.onUnblockingContactMethodSuccess();
		LogHelper.logDebug();
		// Retries the call parked by makeCallWithPermissions with its original address, type and
		// display string.
		makeCallWithPermissions(blockingToAddress, blockingCallAddressType, blockingDisplayString);
	}

	@Override
	public void onSearchFinished(Persona persona, ContactMethod contactMethod)
	{
		super.onSearchFinished(persona, contactMethod);
		// Results can arrive after detaching, and searchForPersona touches views and resources, so
		// it stops here.
		if (getActivity() == null || !isAdded())
		{
			return;
		}
		searchForPersona(persona, contactMethod);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((ContactManager)gartaBexAPI.getContactService()).removeListener(this);
		// The listener may still be registered if the user fetch never completed and it never
		// removed itself.
		if (userListenerWithPhone != null)
		{
			gartaBexAPI.getUserService().removeUserListener(userListenerWithPhone);
		}
		AdComponent adComponent = gartaBexAPI.getEarningService();
		((EarningServiceImpl) adComponent).removeListener(earningServiceListener);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		// Rate, minutes and the get-more button are hidden on every edit and come back only when a
		// new rate lookup completes.
		mMinuteBalanceButton.setVisibility(View.INVISIBLE);
		userMinutesLeft.setVisibility(View.INVISIBLE);
		rate.setText("");

		// Strips spaces, parentheses and hyphens added by earlier formatting, so '(555) 123-4567'
		// becomes '5551234567' before it is parsed again.
		String inputNumber = s.toString().replaceAll("[ ()-]", "");
		Phonenumber.PhoneNumber formattedNumber = null;
		// A single character is never parsed, so one digit leaves formattedNumber null and the
		// reset branch below runs.
		if (inputNumber.length() > 1)
		{
			formattedNumber = getPhoneNumberFromInput(inputNumber);
			String formattedString = null;
			if (null != formattedNumber)
			{
				if (PhoneNumberHelper.isValidNumber(formattedNumber))
				{
					// A number whose country code is the address book country's goes through
					// formatPhoneNumber. Any other valid number is shown in
					// international format, and an invalid one keeps its raw input.
					if (phoneUtil.getCountryCodeForRegion(addressbookCountryISOCode) == formattedNumber.getCountryCode())
					{
						// In-country numbers keep the shape they were typed in, while foreign ones
						// are normalized to international format, so '+44...' typed with a US
						// address book country shows as '+44 ' plus grouped digits.
						formattedString = formatPhoneNumber(formattedNumber, addressbookCountryISOCode, phoneUtil);
					}
					else
					{
						formattedString = phoneUtil.format(formattedNumber, PhoneNumberFormat.INTERNATIONAL);
					}
				}
				else
				{
					formattedString = formattedNumber.getRawInput();
				}

				// An emergency number is written back exactly as typed and isFormatted is cleared,
				// so it never carries formatting characters.
				if (EmergencyNumbers.INSTANCE.isEmergencyNumber(formattedNumber.getRawInput()))
				{
					String emergencyNumberString = formattedNumber.getRawInput();
					// The watcher is detached around each setText so writing the field does not
					// call afterTextChanged again.
					mDigits.removeTextChangedListener(this);
					mDigits.setText(emergencyNumberString);
					mDigits.setSelection(emergencyNumberString.length());
					isFormatted = false;
					mDigits.addTextChangedListener(this);

					inputString = emergencyNumberString;
				}
				else if (!mDigits.getText().toString().equals(formattedString) || !isFormatted)
				{
					// The field is rewritten only when it differs from the formatted string or was
					// not yet formatted, which skips a needless setText when it already shows the
					// formatted text.
					mDigits.removeTextChangedListener(this);
					mDigits.setText(formattedString);
					isFormatted = true;

					// setText resets the selection, so the cursor is put back at the end for
					// further typing.
					mDigits.setSelection(mDigits.getText().length());
					mDigits.addTextChangedListener(this);

					inputString = formattedString;
				}
			}
		}
		if (null != formattedNumber)
		{
			// The validity check runs on the computation scheduler and the contact UI update is
			// posted to the main thread; the map uses the captured number, not its argument.
			final Phonenumber.PhoneNumber finalFormattedNumber = formattedNumber;
			final PhoneNumberUtil finalPhoneUtil = phoneUtil;
			//Check for valid phone number in background task and update UI on main thread.
			Observable.just(formattedNumber)
					.subscribeOn(Schedulers.computation())
					.map(number -> PhoneNumberHelper.isValidNumber(finalFormattedNumber))
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext(isValid -> updateContactUiForNumber(this, finalFormattedNumber, finalPhoneUtil, isValid))
					.subscribe();
		}
		else
		{
			// Unparsable or too-short input resets the dial button to the theme's dial_button
			// attribute, falling back to btn_dialer_call, and hides the rate, contact,
			// add-contact, invite and balance views.
			int id = 0;
			int defaultID = R.drawable.btn_dialer_call;
			int[] attrs = { R.attr.dial_button };

			TypedArray ta = getActivity().obtainStyledAttributes(attrs);
			id = ta.getResourceId(0, defaultID);
			// TypedArray must be recycled after reading; the resource id is already copied into
			// id.
			ta.recycle();
			isFormatted = false;
			mDialButton.setImageResource(id);
			rateLayout.setVisibility(View.INVISIBLE);
			contactLayout.setVisibility(View.INVISIBLE);
			addToContacts.setVisibility(View.GONE);
			mInviteButton.setVisibility(View.INVISIBLE);
			mMinuteBalanceButton.setVisibility(View.GONE);
		}

		// Show the "Delete" button once there is input and hide it when the number is empty.
		if(s.length() == 1)
		{
			// At length 1 delete is shown only if hidden, at 0 it is hidden, and longer text
			// leaves it as it is.
			if (mDeleteButton.getVisibility() == View.INVISIBLE)
				mDeleteButton.setVisibility(View.VISIBLE);
		}
		else if(s.length() == 0)
		{
			mDeleteButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Formats a number of the address book country in the way it was entered
	 * (with or without country code, international prefix or national prefix).
	 */
	private String formatPhoneNumber(Phonenumber.PhoneNumber number,
                                     String addressbookCountryISOCode,
                                     PhoneNumberUtil phoneUtil)
	{
		// formatInOriginalFormat relies on the raw input kept by parseAndKeepRawInput, which is
		// why getPhoneNumberFromInput uses that parser.
		return phoneUtil.formatInOriginalFormat(number, addressbookCountryISOCode);
	}
	
	/**
	 * Launches a call to the looked up persona, or to the given address when no persona was found,
	 * checking the user's balance first.
	 * 
	 * @param persona persona found for the number, or null
	 * @param addressToCall phone number to call
	 */
	private void lookedupPersona(Persona persona, String addressToCall)
	{
		// Contact methods are scanned in collection order and the first PSTN or TPTN match ends
		// the scan; with no persona, the number is called as PSTN after a balance check.
		if(persona != null)
		{
			Collection<ContactMethod> methodCollection = persona.getContactMethods();
			for(ContactMethod method : methodCollection)
			{
				if (method != null)
				{
					// Any of the four PSTN types opens the friend-found dialog, whose two buttons
					// choose an in-app JID call or a paid PSTN call, and hides the keyboard under
					// it.
					if (method.getContactMethodType() ==
									ContactMethod.ContactMethodType.PSTN_HOME || method.getContactMethodType() ==
									ContactMethod.ContactMethodType.PSTN_OTHER || method.getContactMethodType() ==
									ContactMethod.ContactMethodType.PSTN_WORK ||
							method.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_MOBILE)
					{
						friendFoundDialogFragment = SearchResultDialogFragment.newInstance();
						friendFoundDialogFragment.setPersona(persona);
						friendFoundDialogFragment.setContactMethod(method);
						friendFoundDialogFragment.setGartaBexAPI(gartaBexAPI);
						friendFoundDialogFragment.show(getChildFragmentManager(), DIALOG_FRIEND_FOUND);
						KeyboardUtils.setKeyboardVisible(getActivity(), getView(), false);
						return;
					}
					else if (method != null && method.getContactMethodType() == ContactMethod.ContactMethodType.TPTN)
					{
						// For a TPTN the persona's JID is called unless it is the logged-in user's
						// own persona; either way the scan ends, except when the services object
						// is null, which moves on to the next method.
						if (gartaBexAPI != null)
						{
							UserService userService = gartaBexAPI.getUserService();
							if (userService != null && userService.isLoggedIn())
							{
								Persona currentPersona = userService.getLoggedInUser().getCurrentPersona();
								// Comparing with the current persona keeps a TPTN lookup from
								// calling the user's own number.
								if (currentPersona != null && !currentPersona.equals(method.getPersona()))
								{
									LogHelper.logDebug();
									mDigits.setText("");

									String address = persona.getJidContactMethod().getAddress();
									makeCallWithPermissions(address, CallingService.CallAddressType.JID, method
											.getDisplayString());
									return;
								}
								else
								{
									LogHelper.logDebug();
									return;
								}
							}
							else
							{
								LogHelper.logDebug();
								return;
							}
						}
						else
						{
							continue;
						}
					}
					else if (method != null && method.getContactMethodType() == ContactMethod.ContactMethodType.JID && gartaBexAPI != null &&
							persona.getContactMethods().size() == 1)
					{
						// A persona whose only method is a JID is called as a JID, then the loop
						// continues, and with a single method it ends there.
						UserService userService = gartaBexAPI.getUserService();
						if (userService != null && userService.isLoggedIn())
						{
							Persona currentPersona = userService.getLoggedInUser().getCurrentPersona();
							if (currentPersona != null && !currentPersona.equals(method.getPersona()))
							{
								LogHelper.logDebug();
								mDigits.setText("");

								String address = persona.getJidContactMethod().getAddress();
								makeCallWithPermissions(address, CallingService.CallAddressType.JID, method.getDisplayString());
								continue;
							}
							else
							{
								LogHelper.logDebug();
								continue;
							}
						}
						else
						{
							LogHelper.logDebug();
						}
					}
				}
			}
		}
		else
		{
			// With no persona, ratePerMin > 0 marks a paid destination and the balance decides; a
			// rate of 0 calls straight away.
			if (gartaBexAPI != null)
			{
				LogHelper.logDebug();
				if(ratePerMin > 0)
				{
                    double balance = gartaBexAPI.getUserService().getLoggedInUser().getBalance();
                    // Whole minutes are floor(balance / rate): balance 0.05 at rate 0.10 gives 0
                    // and opens the no-balance sheet, 0.15 gives 1 and opens the earn-credits
                    // dialog below, 0.25 gives 2 and places the call.
                    if ((int) Math.floor(balance / ratePerMin) == 0)
					{
                        showNoBalanceBottomSheet();
                    }
					else
					{
						boolean hasMicrophone = BaseGartabexApplication.hasMicrophone;

						int minutes = 0;
						if (gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().isLoggedIn())
						{
							double currentBalance = gartaBexAPI.getUserService().getLoggedInUser().getBalance();

							minutes = (int)Math.floor(currentBalance / ratePerMin);
							// The count is compared with a double threshold, so any whole-minute
							// count up to 1 opens the dialog and stops the call here.
							if(minutes <= DEFAULT_LOW_BALANCE_THRESHOLD)
							{
								// The dialog is given the address and display string and is shown
								// on the child manager, where dismissDialog's second lookup finds
								// it by DIALOG_EARN_CREDITS.
								earnCreditsDialogFragment = EarnCreditsDialogFragment.newInstance();
								earnCreditsDialogFragment.setDialogOptions(false, false, true, false, true, true);
								earnCreditsDialogFragment.setCallAddress(addressToCall);
								earnCreditsDialogFragment.setCallDisplayString(addressToCall);
								earnCreditsDialogFragment.setScreenName("LowBalanceAlert");
								earnCreditsDialogFragment.show(getChildFragmentManager(), DIALOG_EARN_CREDITS);

								// The subscription joins the fragment's disposables; each value
								// the dialog emits opens the progress dialog on the main thread
								// with that value as its message.
								addToDisposables(earnCreditsDialogFragment.getShowDialogObservable()
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(this::showProgressDialog));
								return;
							}
						}
						if (gartaBexAPI.getCallingService() != null)
						{
							// The field is cleared before the call starts, which runs
							// afterTextChanged with empty text and resets the dial views.
							mDigits.setText("");
							makeCallWithPermissions(addressToCall, CallingService.CallAddressType.PSTN, addressToCall);
						}
					}
				}
				else
				{
					mDigits.setText("");
					makeCallWithPermissions(addressToCall, CallingService.CallAddressType.PSTN, addressToCall);
				}
			}
		}
	}

	/**
	 * Makes a call after checking the calling permissions, whether the address is blocked
	 * and whether a TPTN is required.
	 * 
	 * @param address address to call
	 * @param type type of the address
	 * @param displayString display string
     */
	private void makeCallWithPermissions(String address, CallingService.CallAddressType type, String displayString)
	{
		// Without the calling permissions nothing is dialed here: the call details go into a
		// callback object and EasyPermissions asks, after which onPermissionsGranted hands the
		// call to that callback.
		if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CALLING_PERMISSIONS))
		{
			// Bare numbers get '@' plus the SMS domain so the block list is checked with a
			// JID-form address; an address that already has '@' is used unchanged.
			String jidWithDomain = address.contains("@") ? address
					: address.concat("@").concat(ServiceUrlBuilder.smsDomain);
			LogHelper.logDebug();
			ContactBlockManager contactBlockManager = (ContactBlockManager)gartaBexAPI.getContactBlockManager();
			boolean jidBlocked = contactBlockManager.isAddressBlocked(jidWithDomain);
			if(!jidBlocked)
			{

				// A call that needs a TPTN shows the needs-number dialog instead; its positive
				// button, id 111001, opens CustomizeNumberActivity.
				if (CallAddressHelper.needsTptn(type, gartaBexAPI))
				{
					showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
					return;
				}

				// When the call manager has no call stack yet, the application's call service is
				// started before makeCall.
				if (((CallManager)gartaBexAPI.getCallingService()).callStack == null)
				{
					((GartaBexApplication)requireContext().getApplicationContext()).startCallService();
				}

				((CallManager)gartaBexAPI.getCallingService()).makeCall(address, displayString);
			}
			else
			{
				// A blocked address parks the call and shows the unblock confirmation; confirming
				// unblocks it in onPositiveClicked, and success retries through
				// onUnblockingContactMethodSuccess.
				blockingToAddress = address;
				blockingCallAddressType = type;
				blockingDisplayString = displayString;
				showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO);
			}
		}
		else
		{
			callingPermissionsCallback = new PermissionsUtil.CallingPermissionCallback(getContext(), gartaBexAPI, address, type, displayString);
			EasyPermissions.requestPermissions(
					this,
					getString(R.string.calling_audio_permission_dialog_message),
					PERMISSIONS_REQUEST,
					PermissionsUtil.CALLING_PERMISSIONS);
		}
	}

	/**
	 * Parses with the address book country as default region and keeps the raw input; returns null
	 * whenever the library cannot parse the text, and callers treat null as no number.
	 */
	private Phonenumber.PhoneNumber getPhoneNumberFromInput(String numberToCall)
	{
		try
		{
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			return phoneUtil.parseAndKeepRawInput(numberToCall, addressbookCountryISOCode);
		}
		catch(NumberParseException e)
		{
			e.toString();
		}
		
		return null;
	}

	/**
	 * Builds the lookup inputs on the calling thread and runs the server lookup on the io
	 * scheduler; the rate reaches the UI through the pipeline, not through the returned value.
	 */
	private double getCallRate(String phoneNumber)
	{
		Collection<ContactMethod> contactMethods;
		persona = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona();
		User user = gartaBexAPI.getUserService().getLoggedInUser();
		Collection<Entitlement> userEntitlements = user.getEntitlements();
		String destinationNumber = "";
		contactMethods = persona.getContactMethods();
		// The last TPTN found in iteration order becomes destinationNumber.
		for (ContactMethod method : contactMethods)
		{
			if (method.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN))
			{
				destinationNumber = method.getAddress();
			}
		}

		// Unexpired entitlement codes are joined with commas and the trailing comma is cut, so
		// codes A and B give 'A,B'; with none the string stays empty.
		String entitlements = "";
		Iterator<Entitlement> iterator = userEntitlements.iterator();
		if (iterator.hasNext())
		{
			while (iterator.hasNext())
			{
				Entitlement entitlement = iterator.next();
				if (!entitlement.isExpired())
				{
					entitlements = new StringBuilder(entitlements).append(entitlement.getCode()).append(",").toString();
				}
			}
			if (entitlements.length() > 0)
			{
				entitlements = entitlements.substring(0, entitlements.length() - 1);
			}
		}

		// An empty currency type is sent as USD.
		String currencyType = gartaBexAPI.getUserService().getLoggedInUser().getCurrencyType().equalsIgnoreCase("") ?
									"USD" : gartaBexAPI.getUserService().getLoggedInUser().getCurrencyType();
		String country = gartaBexAPI.getSettingsStore().getAddressBookCountryCode();

		// Without a TPTN, the destination is the E.164 form of the preferences country's example
		// number.
		String finalDestionationNumber = TextUtils.isEmpty(destinationNumber) ?
				PhoneNumberHelper.formatE164(PhoneNumberUtil.getInstance().getExampleNumber(country)) : destinationNumber;

		final String finalCurrencyType = currencyType;
		final String finalDestinationNumber = finalDestionationNumber;
		final boolean hasMicrophone = BaseGartabexApplication.hasMicrophone;

		// fetchRateFromServer runs on io; -1 results are dropped, the rest are delivered on the
		// main thread only while the fragment is added, then the two UI steps run in order; errors
		// are only logged.
		Observable.just(entitlements)
				.subscribeOn(Schedulers.io())
				.map(f -> fetchRateFromServer(finalDestinationNumber, phoneNumber, finalCurrencyType, f))
				.filter(DialerFragment::isRateValid)
				.observeOn(AndroidSchedulers.mainThread())
				.filter(f -> isRatePlanDialogAdded(this, f))
				.doOnNext(d -> refreshRateUi(this, d.doubleValue()))
				.doOnNext(d -> updateCallRate(this, d))
				.subscribe(d -> { }, e -> LogHelper.logError());
		return 0.0;
	}

	/**
	 * Both numbers are URL-encoded, so '+1555' is sent as '%2B1555'. Any response code other than
	 * 200, or an authorization exception, returns -1; on 200 a body updates the static rate and
	 * ratePlanCost, while a missing body sets ratePlanCost to null and returns the previous
	 * ratePerMin.
	 */
	private Double fetchRateFromServer(String destinationNumber, String anum, String currencyType, String entitlements)
	{
		try
		{
			rateplanLookupResponse = ((GartabexApiClient)gartaBexAPI.getApiClient()).lookupRateplan(URLEncoder.encode(destinationNumber), URLEncoder
					.encode(anum), "ORIGINATION", entitlements, currencyType);
			RatePlanImpl ratePlanResponse = rateplanLookupResponse.getResponseBody();

			if (rateplanLookupResponse.getResponseCode() != 200)
			{
				return -1.0;
			}

			if (ratePlanResponse != null)
			{
				try {
					// If reading the value fails, the error is logged and both fields keep their
					// earlier values.
					ratePerMin = ratePlanResponse.getValue().doubleValue();
					ratePlanCost = String.valueOf(ratePerMin);
				}
				catch (Exception e) {
					LogHelper.logError();
				}
			}
			else
			{
				ratePlanCost = null;
			}
		}
		catch (GartabexAuthorizationException e)
		{
			e.printStackTrace();
			return -1.0;
		}

		// An authorization exception returns -1, which isRateValid drops from the pipeline.
		return ratePerMin;
	}

	/**
	 * Fires after the contact info has arrived from the server and will
	 * complete the contact UI
	 * 
	 * @param persona persona found for the contact method
	 * @param contactMethod contact method that was searched
	 */
	private void searchForPersona(Persona persona, ContactMethod contactMethod)
	{
		String phoneString;
		if(null != contactMethod)
		{
			phoneString = contactMethod.getAddress();
		}
		else
		{
			phoneString = null;
		}

		// Only continues when the searched method's address is a valid phone string; otherwise no
		// view changes.
		if (null != phoneString && PhoneNumberHelper.isValidPhoneString(PhoneNumberHelper.toE164(phoneString)))
		{
			personaToCall = null;
			// The number comes from the current field text, not from the contact method, so the
			// listener and rate lookup follow what is typed.
			String text = mDigits.getText().toString();
			Phonenumber.PhoneNumber phoneNumber = getPhoneNumberFromInput(text);

			if (phoneNumber != null)
			{
				String e164 = PhoneNumberHelper.formatE164(phoneNumber);
				userListenerWithPhone = new PhoneUserListener(e164);

				// A TPTN with a persona is an in-app number: the free rate text, the free dial
				// button and the app-coloured contact views are shown.
				if ((persona != null) && contactMethod.getContactMethodType()==ContactMethod.ContactMethodType.TPTN)
				{
					rateLayout.setVisibility(View.VISIBLE);
					addToContacts.setVisibility(View.GONE);
					contactLayout.setVisibility(View.VISIBLE);

					rate.setText(getResources().getString(R.string.dialer_rate_free_text));
					mDialButton.setImageResource(R.drawable.btn_dialer_call_free);
					mDialButton.setVisibility(View.VISIBLE);

					contactName.setTextColor(getResources().getColor(R.color.next_plus_color));
					contactType.setTextColor(getResources().getColor(R.color.next_plus_color));

					contactName.setText(persona.getDisplayString());
					contactType.setText(getResources().getString(R.string.app_name));

					if (gartaBexAPI.getRemoteConfigService().isInviteEnabled()
									&& (contactMethod.getContactMethodType() ==
									ContactMethod.ContactMethodType.PSTN_HOME || contactMethod.getContactMethodType() ==
									ContactMethod.ContactMethodType.PSTN_OTHER || contactMethod.getContactMethodType() ==
									ContactMethod.ContactMethodType.PSTN_WORK || contactMethod.getContactMethodType() ==
									ContactMethod.ContactMethodType.PSTN_MOBILE))
					{
						gartaBexAPI.getUserService().addUserListener(userListenerWithPhone);
						gartaBexAPI.getUserService().refreshUserBalance();
						mInviteButton.setVisibility(View.VISIBLE);
					}
				}	
				else
				{
					// Other numbers register the listener and refresh the balance; the listener then shows
					// either the saved contact or the add-to-contacts link.
					gartaBexAPI.getUserService().addUserListener(userListenerWithPhone);
					gartaBexAPI.getUserService().refreshUserBalance();
					rateLayout.setVisibility(View.VISIBLE);

					if (gartaBexAPI.getRemoteConfigService().isInviteEnabled())
					{
						mInviteButton.setVisibility(View.VISIBLE);
					}

					mDialButton.setVisibility(View.VISIBLE);

					// Looks the typed number up in local contacts; a method tied to a contact
					// shows its name and label, otherwise the add-to-contacts link appears.
					ContactMethod cm = ((ContactManager)gartaBexAPI.getContactService())
							.getContactMethod(e164);

					if ((cm != null) && (cm.getContact() != null))
					{
						contactLayout.setVisibility(View.VISIBLE);
						addToContacts.setVisibility(View.GONE);

						String name = cm.getDisplayString();
						contactName.setText(name);

						String contactMethodTypeLabel = MessageDisplayUtils.getContactMethodLabel(contactMethod, getActivity());

						contactType.setText(contactMethodTypeLabel);
					}
					else
					{
						addToContacts.setVisibility(View.VISIBLE);
						contactLayout.setVisibility(View.GONE);
					}
					
				}
			}
			else
			{
				// When the field no longer parses, whichever of the two views was showing becomes
				// INVISIBLE, keeping its space, and the other is set GONE.
				if (addToContacts.getVisibility() == View.VISIBLE)
				{
					addToContacts.setVisibility(View.INVISIBLE);
					contactLayout.setVisibility(View.GONE);
				}
				else
				{
					addToContacts.setVisibility(View.GONE);
					contactLayout.setVisibility(View.INVISIBLE);
				}
				int id = 0;
				int defaultID = R.drawable.btn_dialer_call;
				int[] attrs = { R.attr.dial_button };

				TypedArray ta = null;

				// obtainStyledAttributes fails when there is no activity; the dial button and rate
				// views are then left unchanged.
				try
				{
					ta = getActivity().obtainStyledAttributes(attrs);
				}
				catch (Exception e)
				{
					LogHelper.logError();
				}
				if (null != ta)
				{
					id = ta.getResourceId(0, defaultID);

					mDialButton.setImageResource(id);
					rateLayout.setVisibility(View.INVISIBLE);
					mMinuteBalanceButton.setVisibility(View.INVISIBLE);
					mInviteButton.setVisibility(View.INVISIBLE);
					ta.recycle();
				}
			}
		}
	}
	
	/**
	 * Updates the rate and remaining minutes UI for the given rate.
	 */
	private void updateRateUi(double rateCost)
	{
		// Returns early when detached, since resources and context are needed below.
		if (!isAdded())
		{
			return;
		}

		// A rate of exactly 0 shows unlimited with the paid-style button when a plan was returned,
		// or the go-to-store text when ratePlanCost is null; any other rate shows minutes left.
		if (rateCost == 0)
		{
			if (null != ratePlanCost)
			{
				mDialButton.setImageResource(R.drawable.btn_dialer_call_paid);
				int color = ContextCompat.getColor(getContext(), R.color.entitlement_page_product_content_background);
				addToContacts.setTextColor(color);
				contactName.setTextColor(color);
				contactType.setTextColor(color);
				userMinutesLeft.setText(getResources().getString(R.string.dialer_unlimited_text));
			}
			else
			{
				int color = ContextCompat.getColor(getContext(), R.color.call_source_background);
				addToContacts.setTextColor(color);
				contactName.setTextColor(color);
				contactType.setTextColor(color);
				userMinutesLeft.setText(getResources().getString(R.string.dialer_go_to_store_text));
			}
		}
		else
		{
			mDialButton.setImageResource(R.drawable.btn_dialer_call_sub);
			int color = ContextCompat.getColor(getContext(), R.color.credit_page_product_title_divider);
			addToContacts.setTextColor(color);
			contactName.setTextColor(color);
			contactType.setTextColor(color);
			int minutes = 0;
			// Minutes are floor(balance / rate) and stay 0 for a negative rate; balance 2.00 at
			// 0.15 gives 13, shown uppercased through the plural resource.
			if (rateCost > 0)
			{
				double balance = 0;
				double rateBalance = 0;

				balance = gartaBexAPI.getUserService().getLoggedInUser().getBalance();
				rateBalance = rateCost;
				minutes = (int)Math.floor(balance / rateBalance);
			}

			String newMinutes = getResources().getQuantityString(R.plurals.dialer_minutes_left, minutes, minutes).toUpperCase();

			userMinutesLeft.setText(newMinutes);
		}
		if(null == ratePlanCost)
		{
			rate.setText("");
		}
		else
		{
			String currencyType;
			// A missing or logged-out currency falls back to USD.
			if (gartaBexAPI.getUserService().isLoggedIn())
			{
				currencyType = gartaBexAPI.getUserService().getLoggedInUser().getCurrencyType();
				if (currencyType == null)
				{
					currencyType = "USD";
				}
			}
			else
			{
				currencyType = "USD";
			}
			String symbol;
			// Currency.getInstance throws IllegalArgumentException for a code it does not know,
			// which falls back to USD.
			try
			{
				symbol = Currency.getInstance(currencyType).getSymbol();
			}
			catch(IllegalArgumentException e)
			{
				LogHelper.logError();
				currencyType = "USD";
				symbol = Currency.getInstance(currencyType).getSymbol();
			}

			// The rate in cents is rounded, so a rate of 0.12 gives 12 and, for dollar currencies,
			// shows as '12¢' followed by the uppercased per-minute text.
			int currencyCents = (int)Math.round(rateCost*100.0);
			
			if(symbol != null)
			{
				// USD and CAD symbols get whole cents with the cent sign; any other currency shows
				// ratePlanCost, the raw decimal string such as '0.05', followed by the per-minute
				// text.
				if(symbol.equalsIgnoreCase(CurrencyUtil.getSymbol("USD")) || symbol.equalsIgnoreCase(CurrencyUtil.getSymbol("CAD")))
				{
					String formatedRate = currencyCents + "\u00a2" +
							getResources().getString(R.string.dialer_rate_minute_text).toUpperCase();

					rate.setText(formatedRate);
				}
				else
				{
					String formatedRate = ratePlanCost +
							getResources().getString(R.string.dialer_rate_minute_text).toUpperCase();
					rate.setText(formatedRate);
				}
			}
			else
			{
				String formatedRate = ratePlanCost +
						getResources().getString(R.string.dialer_rate_minute_text).toUpperCase();
				rate.setText(formatedRate);
			}
		}
	}

	/**
	 * Maps a lookup status to title and description strings: 402, 403, 488 and 500 have their own,
	 * and any other code keeps the 404 pair. The dialog is built through an observable on the main
	 * thread and skipped if the fragment is detached by then; the positive button opens a mail
	 * chooser.
	 */
	private void showRatePlanResponseError(int responseCode)
	{
		int descriptionId = R.string.calling_error_404_description;
		int titleId = R.string.calling_error_404_title;
		switch (responseCode)
		{
			case 402:
				titleId = R.string.calling_error_402_title;
				descriptionId = R.string.calling_error_402_description;
				break;
			case 403:
				titleId = R.string.calling_error_403_title;
				descriptionId = R.string.calling_error_403_description;
				break;
			case 488:
				titleId = R.string.calling_error_488_title;
				descriptionId = R.string.calling_error_488_description;
				break;
			case 500:
				titleId = R.string.calling_error_500_title;
				descriptionId = R.string.calling_error_500_description;
				break;
			default:
				break;
		}
		String title = getString(titleId);
		String description = getString(descriptionId);
		String supportButton = getString(R.string.calling_error_support_button);
		String dismissButton = getString(R.string.calling_error_dismiss_button);
		addToDisposables(Observable.just(new AlertDialog.Builder(getActivity()))
				.observeOn(AndroidSchedulers.mainThread())
				.filter(builder -> isAdded())
				.subscribe(builder -> builder.setTitle(title)
						.setMessage(description)
						.setPositiveButton(supportButton, (dialogInterface, which) -> {
							dialogInterface.dismiss();
							startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
											Uri.fromParts("mailto", "support@mail.example", null)),
									getString(R.string.calling_error_support_button)));
						})
						.setNegativeButton(dismissButton, (dialogInterface, which) -> dialogInterface.dismiss())
						.create()
						.show()));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		v.getId();
		// On finger-up the tone is stopped under the same lock onPause uses; returning false lets
		// the event go on to click handling.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if (mDialFeedback.toneEnabled)
			{
				synchronized (mDialFeedback.toneGeneratorLock)
				{
					ToneGenerator toneGenerator = mDialFeedback.toneGenerator;
					if (toneGenerator != null)
					{
						toneGenerator.stopTone();
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View arg0)
	{
		int resId = arg0.getId();
		// Each key view inserts its character through keyPressed, which runs afterTextChanged, and
		// plays the matching DTMF tone.
		if (resId == R.id.one)
		{
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_1);
			keyPressed(KeyEvent.KEYCODE_1);
		}
		else if (resId == R.id.two)
		{
			keyPressed(KeyEvent.KEYCODE_2);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_2);
		}
		else if (resId == R.id.three)
		{
			keyPressed(KeyEvent.KEYCODE_3);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_3);
		}
		else if (resId == R.id.four)
		{
			keyPressed(KeyEvent.KEYCODE_4);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_4);
		}
		else if (resId == R.id.five)
		{
			keyPressed(KeyEvent.KEYCODE_5);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_5);
		}
		else if (resId == R.id.six)
		{
			keyPressed(KeyEvent.KEYCODE_6);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_6);
		}
		else if (resId == R.id.seven)
		{
			keyPressed(KeyEvent.KEYCODE_7);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_7);
		}
		else if (resId == R.id.eight)
		{
			keyPressed(KeyEvent.KEYCODE_8);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_8);
		}
		else if (resId == R.id.nine)
		{
			keyPressed(KeyEvent.KEYCODE_9);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_9);
		}
		else if (resId == R.id.zero)
		{
			keyPressed(KeyEvent.KEYCODE_0);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_0);
		}
		else if (resId == R.id.pound)
		{
			keyPressed(KeyEvent.KEYCODE_POUND);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_P);
		}
		else if (resId == R.id.star)
		{
			keyPressed(KeyEvent.KEYCODE_STAR);
			mDialFeedback.playTone(ToneGenerator.TONE_DTMF_S);
		}
		else if (resId == R.id.dialButton)
		{
			// An empty field with a remembered number only refills it, so a second tap on dial
			// calls it.
			if (this.mDigits.getText().toString().equals("") && !recentphoneNumber.equalsIgnoreCase(""))
			{
				this.mDigits.setText(recentphoneNumber);
				mDigits.setSelection(mDigits.getText().length());
				mDeleteButton.setVisibility(View.VISIBLE);
			}
			else
			{
				mDigits.requestFocus();
				mDigits.setSelection(mDigits.getText().length());
				User user = gartaBexAPI.getUserService().getLoggedInUser();
				Phonenumber.PhoneNumber phoneNumber = getPhoneNumberFromInput(mDigits.getText().toString());

				// A valid number is remembered in E.164 form, so national digits 2025550100 with
				// default region US are stored as '+12025550100' and passed with personaToCall to
				// lookedupPersona, then the call event is tracked.
				if (PhoneNumberHelper.isValidNumber(phoneNumber))
				{
					recentphoneNumber = PhoneNumberHelper.formatE164(phoneNumber);
					lookedupPersona(personaToCall, recentphoneNumber);
					HashMap<String, String> extraInfo = new HashMap<>();
					extraInfo.put("screenname", getScreenName());
					((NPAnalyticsWrapperImpl)((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
							.trackEvent("callFromDialer", extraInfo);
				}
				else
				{

					// For an invalid number from a user with a TPTN: if the typed string is listed
					// in EmergencyNumbers.multiCountryCodes for the country of the user's first
					// TPTN, it is handled here and the field is cleared.
					if (user.getCurrentPersona().hasTptn())
					{
						// The first TPTN's country is used; multiCountryCodes maps a dialed string
						// to countries, so the prompt path is taken only when inputString is
						// listed and its list contains that country.
						String tptn = user.getCurrentPersona().getTptns().get(0).getCountry();
						// The number needs an MVNO prompt when it is listed for the user's TPTN country
						boolean needsAdditionalPrompts = inputString != null && !inputString.isEmpty()
								&& EmergencyNumbers.multiCountryCodes.containsKey(inputString)
								? EmergencyNumbers.multiCountryCodes.get(inputString).contains(tptn) : false;
						if (needsAdditionalPrompts)
						{
							recentphoneNumber = this.mDigits.getText().toString();

							// With an activity, MVNO statuses ordered after OFF_NETWORK go to the
							// MVNO prompt, while OFF_NETWORK and earlier, or a missing activity,
							// dial PSTN; the field is cleared and the method returns in every
							// case.
							if (getActivity() != null)
							{
								// On the carrier's own network the call is handed to the MVNO
								// prompt; otherwise it goes out over VoIP.
								if (MvnoUtil.getStatus(getActivity()).ordinal() > MvnoUtil.Status.OFF_NETWORK.ordinal())
								{
									AppInfo.showMvnoPrompt(requireContext(), recentphoneNumber);
								}
								else
								{
									makeCallWithPermissions(recentphoneNumber,
											CallingService.CallAddressType.PSTN,
											recentphoneNumber);
								}
							}
							else
							{
								makeCallWithPermissions(recentphoneNumber,
										CallingService.CallAddressType.PSTN,
										recentphoneNumber);
							}
							mDigits.setText("");
							return;
						}
					}

					// An invalid number on the emergency list goes to the MVNO prompt and clears
					// the field; any other invalid input does nothing.
					boolean isEmergencyNumber = EmergencyNumbers.INSTANCE.isEmergencyNumber(inputString);

					if (isEmergencyNumber)
					{
						AppInfo.showMvnoPrompt(requireContext(), inputString);
						mDigits.setText("");
					}
				}
			}
		}
		else if (resId == R.id.get_more_button)
		{
			Intent intent = new Intent(getActivity(), StoreActivity.class);
			intent.putExtra("com.android.gartabex.store.NAVIGATE", "0");
			startActivity(intent);
		}
		else if (resId == R.id.invite_button)
		{
			showDialog(INPUT_MESSAGE_DIALOG);
		}
		else if (resId == R.id.delete_digits_button)
		{
			keyPressed(KeyEvent.KEYCODE_DEL);
		}
		else if (resId == R.id.add_to_contact)
		{
			// Opens the system insert-contact screen prefilled with the field text as a mobile
			// number; with no contacts app a toast is shown instead.
			Intent addContactsIntent =
					new Intent(Intent.ACTION_INSERT);
			addContactsIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
			addContactsIntent.putExtra(ContactsContract.Intents.Insert.PHONE,
					mDigits.getText());
			addContactsIntent.putExtra(
					ContactsContract.Intents.Insert.PHONE_TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

			try
			{
				// Started on the activity, so the result for REQUEST_ADD_CONTACT is delivered to
				// the activity rather than to this fragment.
				getActivity().startActivityForResult(addContactsIntent,
						REQUEST_ADD_CONTACT);
			}
			catch (ActivityNotFoundException e)
			{
				LogHelper.logError();
				Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Feeds a synthetic ACTION_DOWN to the field's onKeyDown, so the field inserts the character
	 * at the cursor, or deletes one for KEYCODE_DEL, as a hardware key would.
	 */
	private void keyPressed(int keyCode)
	{
		if (null != mDigits)
		{
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			mDigits.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Returning true consumes the long press so no click follows; long-pressing the field
		// returns false so the platform still handles it.
		final Editable digits = mDigits.getText();
		int id = v.getId();
		if (id == R.id.delete_digits_button)
		{
			// Long-pressing delete clears all text in one step, running afterTextChanged once with
			// empty text.
			digits.clear();
			mDeleteButton.setPressed(false);
			return true;
		}
		else if (id == R.id.digits)
		{
			mDigits.setCursorVisible(true);
			mDeleteButton.setVisibility(View.VISIBLE);
			return false;
		}
		else if (id == R.id.one)
		{
			return digits.length() > 0 ? false : true;
		}
		else if (id == R.id.zero)
		{
			// Long-pressing zero inserts '+' for international dialing, and the zero itself is not
			// added.
			keyPressed(KeyEvent.KEYCODE_PLUS);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The contacts menu item opens the contact picker for calling, sliding in from the bottom.
		if (item.getItemId() == R.id.contacts)
		{
			startActivity(new Intent(getActivity(), ContactsMakeCallActivity.class));
			requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Builds the dialog fragment for each tag passed to showDialog; unknown tags fall through to
	 * the base class.
	 */
	@Override
	public DialogFragment onCreateDialog(String dialogTag)
	{
		if(INPUT_MESSAGE_DIALOG.equals(dialogTag))
		{
			// Opening the invite dialog records the tap event before the dialog is built with the
			// invite banner text.
			HashMap<String, String> extraInfo = new HashMap<>();
			extraInfo.put("screenname", getScreenName());
			((NPAnalyticsWrapperImpl)((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
					.trackEvent("inviteContactTap", extraInfo);

			String inviteMessage = gartaBexAPI.getRemoteConfigService().getInviteBannerBody();
			return InviteInputMessageDialogFragment.newInstance(inviteMessage);
		}
		else if (TPTN_ALLOCATION_FAILED_DIALOG.equals(dialogTag))
		{
			return GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_ERROR_DIALOG_ID,
					getResources().getString(R.string.error_new_assigned_tptn),
					getString(R.string.new_tptn_phone), getString(R.string.btn_ok), true);
		}
		else if (TAG_DIALOG_EARNING_NO_INVENTORY.equals(dialogTag))
		{
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_NO_INVENTORY, getString(R.string.earning_no_inventory_message),
					getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);
		}
		else if (TAG_DIALOG_EARNING_ERROR.equals(dialogTag))
		{
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_ERROR, getString(R.string.earning_error_message),
					getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);
		}
		else if (TAG_DIALOG_ERROR_403.equals(dialogTag))
		{
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_403, getString(R.string.error_tptn_403),
																getString(R.string.dialog_close_video_title),
																getString(R.string.btn_ok),
																getString(R.string.calling_error_support_button));
		}
		else if (TPTN_ALLOCATION_DIALOG.equals(dialogTag))
		{
			final String newAssignedTptn = String.format(getResources().getString(R.string.new_assigned_tptn),
					PhoneNumberHelper.normalizeAddress(PhoneNumberHelper.parseNumberDefault(obtainedNumberString)));

			return GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_DIALOG_ID, newAssignedTptn,
					getResources().getString(R.string.new_tptn_phone),
					getResources().getString(R.string.btn_ok), true);
		}
		else if("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(dialogTag))
		{
			// 111001 is the id onPositiveOrNeutralClicked checks to open CustomizeNumberActivity.
			return GartaBexCustomDialogFragment.newInstance(111001, getString(R.string.complete_action_number_needed), getString(R.string.phone_number_required),
													getString(R.string.btn_not_now), getString(R.string.get_a_number));
		}

		return super.onCreateDialog(dialogTag);
	}

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog,
    									   int buttonId,
			                               String inputMessage)
	{
		// Get input and send to user
		if ( dialog.getTag().equalsIgnoreCase(INPUT_MESSAGE_DIALOG) )
		{
			if(PhoneNumberHelper.isValidPhoneString(PhoneNumberHelper.toE164(mDigits.getText().toString())))
			{
				if(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().hasTptn())
				{
					((InviteManagerImpl)gartaBexAPI.getInviteManager())
                               .sendInvite(PhoneNumberHelper.toE164(mDigits.getText()
                                           .toString()), inputMessage,
							   											   gartaBexAPI.getUserService()
                                                                                  .getLoggedInUser(),
                                                                                  getScreenName(),
                                                                                  getScreenName());
					HashMap<String, String> extraInfo = new HashMap<>();
					extraInfo.put("screenname", getScreenName());
					((NPAnalyticsWrapperImpl)((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
							.trackEvent("inviteContactSendTap", extraInfo);
				}
				else
				{
					showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
				}
	        }
			dialog.dismiss();
		}
		mDigits.setText("");
	}

	@Override
	public void onBlockingContactMethodFailed(int errorCode, int responseCode)
	{
		super.onBlockingContactMethodFailed(errorCode, responseCode);
		LogHelper.logDebug();
	}

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int buttonId)
	{
		// The 403 dialog's button opens a mail chooser and finishes the activity, the TPTN
		// allocation dialog redials the remembered number as PSTN, and the needs-number dialog
		// opens the number picker.
		if(buttonId == ID_DIALOG_ERROR_403)
		{
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null)),
					getString(R.string.calling_error_support_button)));
			getActivity().finish();
		}
		else if ( dialog.getTag().equalsIgnoreCase(TPTN_ALLOCATION_DIALOG))
		{
			makeCallWithPermissions(recentphoneNumber, CallingService.CallAddressType.PSTN, recentphoneNumber);
		}
		else if(buttonId == 111001)
		{
			CustomizeNumberActivity.startActivity(getContext());
		}
		dialog.dismiss();
	}

	@Override
	public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int buttonId)
	{
		dialog.dismiss();
	}

	@Override
	public void onNegativeClicked(BlockingCustomDialogFragment dialog, int buttonId)
	{
		super.onNegativeClicked(dialog, buttonId);
	}

	@Override
	public void onDialogCancelled()
	{
		// A cancelled dialog drops the typed number.
		mDigits.setText("");
	}

	@Override
	public void onNeutralClicked(BlockingCustomDialogFragment dialog, int buttonId)
	{
		super.onNeutralClicked(dialog, buttonId);
	}

	@Override
	public void onPositiveClicked(BlockingCustomDialogFragment dialog, int buttonId)
	{
		super.onPositiveClicked(dialog, buttonId);
		// Confirming unblock turns the parked address into a JID, with a bare number given '@' and
		// a fixed gateway domain, and marks that contact method unblocked for the current persona;
		// success then arrives in onUnblockingContactMethodSuccess.
		if(dialog.getTag().equalsIgnoreCase(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO))
		{
			String jidAddress = JidUtil.isJid(blockingToAddress) ? blockingToAddress
					: blockingToAddress.concat("@").concat("sms.gateway.example");
			ArrayList<ContactMethod> contactMethods = new ArrayList<ContactMethod>(1);
			contactMethods.add(((ContactManager)gartaBexAPI.getContactService())
                    .getContactMethod(jidAddress));
            ContactBlockManager contactBlockManager = (ContactBlockManager)gartaBexAPI.getContactBlockManager();
			contactBlockManager.setContactMethodsBlocked(contactMethods, gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona(), false);
		}
	}

	@Override
	public void onBuyCredits()
	{
		// Closes the earn-credits dialog and opens the store to buy at once the pack chosen by
		// getSkuID, then clears the field.
		dismissDialog(DIALOG_EARN_CREDITS);
		String productCode = getSkuID();
		Intent intent = new Intent(getActivity(), StoreActivity.class);
		intent.putExtra("com.android.gartabex.store.PURCHASE_INMEDIATELY", productCode);
		startActivity(intent);
		mDigits.setText("");
	}

	/**
	 * US and CA users get their own pack SKU and any other or empty country gets the rest-of-world
	 * one; with no logged-in user the result is the empty string.
	 */
	private String getSkuID()
	{
		String skuIdRep = "";
		if(gartaBexAPI != null && gartaBexAPI.getUserService() != null &&
					 gartaBexAPI.getUserService().isLoggedIn() && gartaBexAPI.getUserService().getLoggedInUser() != null)
		{
			String country = gartaBexAPI.getUserService().getLoggedInUser().getCountry();
			if(!TextUtils.isEmpty(country))
			{
				LogHelper.logDebug();
				if(country.equalsIgnoreCase("US"))
				{
					skuIdRep = getString(R.string.sku_id_usa_calling_credit_pack_99_cents);
				}
				else if(country.equalsIgnoreCase("CA"))
				{
					skuIdRep = getString(R.string.sku_id_canada_calling_credit_pack_99_cents);
				}
				else
				{
					skuIdRep = getString(R.string.sku_id_row_calling_credit_pack_99_cents);
				}
			}
			else
			{
				LogHelper.logDebug();
				skuIdRep = getString(R.string.sku_id_row_calling_credit_pack_99_cents);
			}
		}
		return skuIdRep;
	}

	@Override
	public void onWatchVideo()
	{
		// Closes the earn-credits dialog, shows progress and asks the earning service whether a
		// rewarded video can be shown; the field is cleared either way.
		dismissDialog(DIALOG_EARN_CREDITS);
		showProgressDialog("");

		AdComponent adComponent = gartaBexAPI.getEarningService();
		EarningCallbackListener earningCallbackListener = new EarningCallbackListener(getActivity().getApplicationContext(), getActivity());
		getString(R.string.rewarded_video_placement_string);
		((EarningServiceImpl) adComponent).checkAvailability(earningCallbackListener);
		mDigits.setText("");
	}

	@Override
	public void onCompleteOffers()
	{
		// Same pattern for the offer wall; the earning listener above dismisses the progress
		// dialog when the wall shows or fails.
		dismissDialog(DIALOG_EARN_CREDITS);
		showProgressDialog("");
		launchOfferwall();
		mDigits.setText("");
	}

	public void onEarnCredits()
	{

	}

	@Override
	public void onInviteUser()
	{
		dismissDialog(DIALOG_EARN_CREDITS);
		showDialog(INPUT_MESSAGE_DIALOG);
	}

	@Override
	public void onMakeCall()
	{
		// Only closes the dialog and clears the field; no call is placed here.
		dismissDialog(DIALOG_EARN_CREDITS);
		mDigits.setText("");
	}

	@Override
	public void onCancel(GartaBexCustomDialogFragment dialog, int buttonId)
	{

	}

	@Override
	public void onVolumeChanged()
	{
		mDialFeedback.reset();
	}

	@Override
	public void dismissDialog(String dialogTag)
	{
		// Looks the tag up in the activity's fragment manager, then in this fragment's child
		// manager, dismissing whatever it finds with state loss allowed so it works after
		// onSaveInstanceState; dialogs shown on the child manager are found by the second lookup.
		Fragment prevDialog = null;
		FragmentManager manager = null;

		if (getActivity() != null)
		{
			manager = getActivity().getSupportFragmentManager();
		}

		if(manager != null && dialogTag != null)
		{
			prevDialog = manager.findFragmentByTag(dialogTag);
		}


		if (prevDialog != null)
		{
			((DialogFragment)prevDialog).dismissAllowingStateLoss();
		}


		FragmentManager childFragmentManager = null;
		childFragmentManager = getChildFragmentManager();
		if (childFragmentManager != null && dialogTag != null)
		{
			prevDialog = childFragmentManager.findFragmentByTag(dialogTag);
		}
		if (prevDialog != null)
		{
			((DialogFragment)prevDialog).dismissAllowingStateLoss();
		}
	}

	/**
	 * Sets only KEY_PHONE_NUMBER, which onCreate reads and onCreateView puts in the field when it
	 * is a valid number.
	 */
	public static DialerFragment newInstance(String callAddress)
	{
		DialerFragment instance = new DialerFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PHONE_NUMBER, callAddress);
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * onCreate places the call at once only when both keys are present and KEY_PHONE_NUMBER is
	 * absent.
	 */
	public static DialerFragment newInstanceWithInstantCall(String addressToCall, String displayString)
	{
		DialerFragment instance = new DialerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("com.gartabex.android.fragment.INTENT_ADDRESS_TO_CALL", addressToCall);
		bundle.putString("com.gartabex.android.fragment.INTENT_DISPLAY_STRING", displayString);
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Offers two ways to reach a found friend: the positive view calls their JID in-app and the
	 * negative button calls the PSTN number with the rate in its label. Both paths call back into
	 * the parent DialerFragment.
	 */
	public static class SearchResultDialogFragment extends DialogFragment
	{
		private static final String ARG_PERSONA = "com.gartabex.android.ARG_PERSONA";
		private static final String ARG_CONTACTMETHOD = "com.gartabex.android.ARG_CONTACTMETHOD";
		private Persona persona;
		private Dialog dialog;
		private ContactMethod contactMethod;
		private AppServices gartaBexAPI;
		private DialerFragment parent;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Only the persona and contact method survive recreation. The services reference comes
			// from setGartaBexAPI and is not saved.
			if(null != savedInstanceState)
			{
				persona = (Persona)savedInstanceState.getSerializable(ARG_PERSONA);
				contactMethod = (ContactMethod)savedInstanceState.getSerializable(ARG_CONTACTMETHOD);			
			}
			// parent is set only when the parent fragment is a DialerFragment, as when
			// lookedupPersona shows this on its child fragment manager.
			if(this.getParentFragment() instanceof DialerFragment)
			{
				parent = (DialerFragment)getParentFragment();
			}
		}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			dialog = new Dialog(this.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			final int layoutId = R.layout.fragment_dialog_friend_found_to_call;

			// This line MUST be AFTER the dialog.requestWindowFeature call above!
			dialog.setContentView(layoutId);
			
			View buttonPositive = dialog.findViewById(R.id.dialog_button_positive);
			Button buttonNegative = (Button) dialog.findViewById(R.id.dialog_button_negative);
			
			// Button handlers and the rate label are set only when both a persona and the services
			// reference are present; after recreation setGartaBexAPI is not called again, so the
			// layout shows without handlers.
			if(null != persona)
			{
				if(gartaBexAPI != null)
				{
					UserService userService = gartaBexAPI.getUserService();
					String currencyType = "USD";
					Currency npCurrency;
					if (userService != null && userService.isLoggedIn())
					{
						currencyType = userService.getLoggedInUser().getCurrencyType();
					}
					else
					{
						currencyType = "USD";
					}
					try
					{
						npCurrency = Currency.getInstance(currencyType);
					}
					catch(Exception e)
					{
						LogHelper.logError();
						npCurrency = Currency.getInstance("USD");
					}
					// The label combines the formatted address, the currency symbol with a USD
					// fallback for unknown codes, and the raw static ratePerMin, so 0.05 appears
					// as '0.05'.
					buttonNegative.setText(getString(R.string.btn_pstn_call,
                                                     PhoneNumberHelper.formatAddress(contactMethod.getAddress()),
                                                     npCurrency.getSymbol(),
                                                     String.valueOf(ratePerMin)));
					buttonPositive.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							LogHelper.logDebug();
							if (gartaBexAPI.getCallingService() != null)
							{
								parent.makeCallWithPermissions(persona.getJidContactMethod().getAddress(),
										CallingService.CallAddressType.JID, persona.getJidContactMethod().getDisplayString());
							}
							else
							{
								LogHelper.logDebug();
							}
							dismissAllowingStateLoss();
						}
					});
					
					buttonNegative.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							LogHelper.logDebug();
							// With a paid rate, zero whole minutes (given a TPTN manager and a
							// method) opens the parent's no-balance sheet, at most one minute
							// opens earn-credits on the parent's child manager, and more places
							// the PSTN call; a zero rate calls directly.
							if(ratePerMin > 0)
							{
								if (userService != null && userService.isLoggedIn()
										&& (int) Math.floor(userService.getLoggedInUser().getBalance() / ratePerMin) == 0
										&& gartaBexAPI.getTptnManager() != null
										&& contactMethod != null)
								{
									parent.showNoBalanceBottomSheet();
								}
								else if ((int) Math.floor((gartaBexAPI.getUserService().getLoggedInUser().getBalance() / ratePerMin)) <= 1)
								{
									earnCreditsDialogFragment = EarnCreditsDialogFragment.newInstance();
									earnCreditsDialogFragment.setCallAddress(contactMethod.getAddress());
									earnCreditsDialogFragment.setCallDisplayString(contactMethod.getDisplayString());
									earnCreditsDialogFragment.setScreenName("LowBalanceAlert");
									earnCreditsDialogFragment.show(getParentFragment().getChildFragmentManager(), DIALOG_EARN_CREDITS);
									friendFoundDialogFragment.dismiss();
								}
								else
								{
									parent.makeCallWithPermissions(
											contactMethod.getAddress(),
											CallingService.CallAddressType.PSTN,
											contactMethod.getDisplayString());
								}
								dismissAllowingStateLoss();
							}
							else
							{
								parent.makeCallWithPermissions(
										contactMethod.getAddress(),
                                        CallingService.CallAddressType.PSTN,
										contactMethod.getDisplayString());

							}
							dismissAllowingStateLoss();
						}
					});
				}
			}
			
			return dialog;
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			// Saved under the same keys onCreate reads back.
			outState.putSerializable(ARG_PERSONA, persona);
			outState.putSerializable(ARG_CONTACTMETHOD, contactMethod);			
			super.onSaveInstanceState(outState);
		}
		
		public static SearchResultDialogFragment newInstance()
		{
			return new SearchResultDialogFragment();
		}
		
		public void setPersona(Persona persona)
		{
			this.persona = persona;
		}
		
		public void setContactMethod(ContactMethod contactMethod)
		{
			this.contactMethod = contactMethod;
		}
		
		public Persona getPersona()
		{
			return this.persona;
		}
		
		public ContactMethod getContactMethod()
		{
			return this.contactMethod;
		}

		/**
		 * A null argument is only logged and keeps the earlier reference.
		 */
		public void setGartaBexAPI(AppServices gartaBexAPI)
		{
			if(null != gartaBexAPI)
			{
				this.gartaBexAPI = gartaBexAPI;
			}
			else
			{
				LogHelper.logDebug();
			}
		}
	}
	
	//Listener for Phone number
	public final class PhoneUserListener implements AccountListener
	{
		/**
		 * E.164 number whose rate is fetched when the user refresh completes and again in
		 * onResume.
		 */
		public final String phoneNumber;

		public PhoneUserListener(String phoneNumber)
		{
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void onUserBalanceUpdated() {

		}

		@Override
		public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> updatedLedger) {
            // No task implemented for this
		}

		// We get the user's rate plan
		@Override
		public void onFetchUserCompleted(String tag)
		{
			// Once the user is fetched, this listener removes itself. The rate is recomputed only while
			// a user is logged in and the fragment has an activity.
			LogHelper.logDebug();
			gartaBexAPI.getUserService().removeUserListener(this);
			if(gartaBexAPI.getUserService().getLoggedInUser() != null && getActivity() != null)
			{

				LogHelper.logDebug();
				getCallRate(this.phoneNumber);
			}
		}
		
		@Override
		public void onFetchUserFailed(String tag) {}
		@Override
		public void onMatchableDeleted(){}
		@Override
		public void onAvatarUploadSuccess(Object tag){}
		@Override
		public void onAvatarUploadFailed( int errorCode, Object tag){}
		@Override
		public void onErrorDeletingMatchable(){}
		@Override
        public void onUserDeviceUpdateComplete() {}
		@Override
        public void onUserDeviceUpdateFailed(int errorCode){}
		@Override
        public void onDeviceDeregistered() {}
	}

	/**
	 * Results reach EasyPermissions only while a calling request is pending; it then calls
	 * onPermissionsGranted or onPermissionsDenied, which forward to the stored callback holding
	 * the call details.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogHelper.logDebug();
		if (callingPermissionsCallback != null)
		{
			// Forward results to EasyPermissions
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms)
	{
		if (callingPermissionsCallback != null)
		{
			callingPermissionsCallback.onPermissionsGranted(requestCode, perms);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms)
	{
		if (callingPermissionsCallback != null)
		{
			callingPermissionsCallback.onPermissionsDenied(requestCode, perms);
		}
	}


    /**
     * Uses the fragment manager this fragment is attached to; Maybe skips the work when it is
     * null, and nothing is shown once the fragment is no longer added.
     */
    private void showNoBalanceBottomSheet()
    {
		Maybe.ofNullable(getFragmentManager())
				.ifPresent(fm -> {
					if (isAddedForBalanceSheet(this, fm)) {
						showBalanceBottomSheet(this, fm);
					}
				});
    }

	private static boolean isAddedForBalanceSheet(DialerFragment parent, FragmentManager fm)
	{
		return parent.isAdded();
	}

    /**
     * The bottom sheet is shown each time; the alert dialog also shows only while the settings
     * flag is set, and the flag is then cleared so it appears once.
     */
    public static void showBalanceBottomSheet(DialerFragment parent, FragmentManager fragmentManager)
	{
		NoBalanceBottomSheet.newInstance().show(fragmentManager, "tp/NoBalanceBottomSheet");
		if(parent.gartaBexAPI.getSettingsStore().isNoBalanceAlertShown())
		{
			NoBalanceAlertDialogFragment.newInstance().show(fragmentManager, "tp/NoBalanceAlertDialogFragment");
			parent.gartaBexAPI.getSettingsStore().setShowNoBalanceAlert(false);
		}
	}

	/**
	 * Used as an Rx filter on the main thread, so rates that arrive after detaching are dropped.
	 */
	private static boolean isRatePlanDialogAdded(DialerFragment dialerFragment, Double aDouble) {
		return dialerFragment.isAdded();
	}

    public static void onAmount(DialerFragment dialerFragment, Double amount) {
        updateCallRate(dialerFragment, amount);
    }

    /**
     * Shows the get-more button and the lookup message in the minutes field; the rate value passed
     * in is not read.
     */
    public static void updateCallRate(DialerFragment dialerFragment, Double aDouble) {
		dialerFragment.mMinuteBalanceButton.setVisibility(View.VISIBLE);
		dialerFragment.userMinutesLeft.setText(dialerFragment.getString(R.string.dialer_rate_lookup_message));
		dialerFragment.userMinutesLeft.setVisibility(View.VISIBLE);
    }

	private static void refreshRateUi(DialerFragment dialerFragment, double rate) {
		dialerFragment.updateRateUi(rate);
	}

	/**
	 * -1 is the failure marker from fetchRateFromServer; the Double is unboxed for the comparison,
	 * so -1.0 is dropped and any other value passes.
	 */
	private static boolean isRateValid(Double aDouble) {
		return aDouble != -1;
	}

	/**
	 * Static bridge used by the afterTextChanged pipeline to reach the instance method on the main
	 * thread.
	 */
	private static void updateContactUiForNumber(@NonNull DialerFragment dialerFragment, Phonenumber.PhoneNumber formattedNumber, PhoneNumberUtil phoneUtil, Boolean isValidNumber) {
		dialerFragment.updateContactUi(isValidNumber, formattedNumber, phoneUtil);
	}

	/**
	 * A valid number shows its country name and then resolves a persona; an invalid one clears the
	 * country and, when inputString is an emergency number, shows the paid-style button and
	 * colours.
	 */
	private void updateContactUi(boolean isValidNumber, Phonenumber.PhoneNumber formattedNumber, PhoneNumberUtil finalPhoneUtil) {
		if (isValidNumber)
		{
			String locale1 = null;
			if (getActivity() != null)
			{
				String countryISO;
				// Numbers parsed with the default country use the address book country
				if(formattedNumber.getCountryCodeSource() == Phonenumber.PhoneNumber.CountryCodeSource.FROM_DEFAULT_COUNTRY)
				{
					countryISO = addressbookCountryISOCode;
				}
				else
				{
					countryISO = finalPhoneUtil.getRegionCodeForNumber(formattedNumber);
				}
				// Country codes and names come from two resource arrays looked up by the ISO code;
				// a null result leaves the locale text unchanged.
				String[] countryArray = getActivity().getResources().getStringArray(R.array.country_codes);
				String[] countryOptionalArray = getActivity().getResources().getStringArray(R.array.country_names);

				locale1 = PhoneNumberHelper.findValueByKey(countryArray, countryOptionalArray, countryISO);
			}


			if(null != locale1)
			{
				locale.setText(locale1.toUpperCase());
			}

			Persona persona;
			ContactService contactService = gartaBexAPI.getContactService();
			String e164 = PhoneNumberHelper.formatE164(formattedNumber);
			ContactMethod.ContactMethodType phoneOrTptn = ContactMethod.ContactMethodType.PSTN_MOBILE;
			// The typed number is resolved as a PSTN_MOBILE contact method; only a resolved
			// persona goes on to searchForPersona, otherwise the views stay as afterTextChanged
			// left them.
			ContactMethod cm = ((ContactManager)contactService).getOrCreateContactMethod(null, e164, phoneOrTptn, null, null);
			persona = ((ContactManager)gartaBexAPI.getContactService()).resolvePersona(cm);
			if (null != persona)
			{
				searchForPersona(persona, cm);
			}
		}
		else
		{
			locale.setText("");
			if(EmergencyNumbers.INSTANCE.isEmergencyNumber(inputString)){
				mDialButton.setImageResource(R.drawable.btn_dialer_call_paid);
				int color =
								ContextCompat.getColor(getContext(), R.color.entitlement_page_product_content_background);
				addToContacts.setTextColor(color);
				contactName.setTextColor(color);
				contactType.setTextColor(color);
			}
		}
	}
}
