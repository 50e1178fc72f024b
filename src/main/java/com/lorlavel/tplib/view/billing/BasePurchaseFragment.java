/*
 * Lets the user pick a minutes product and buy it through an in-app billing service.
 * onActivityCreated creates the billing service from a class supplied by the app, checks that
 * billing is supported, and requests the product list for the user's country. The callback fills
 * CATALOG and the list adapter in the same order, so a row position also indexes CATALOG. Picking
 * a row stores its SKU and enables the buy button, which sends the purchase request. Billing
 * results reach a purchase observer registered with ResponseHandler, and each result opens one of
 * the dialogs built in onCreateDialog.
 */
package com.lorlavel.tplib.view.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.billing.Consts;
import com.lorlavel.tplib.billing.PurchaseObserver;
import com.lorlavel.tplib.billing.ResponseHandler;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.service.BaseBillingService;
import com.lorlavel.textplus.view.BaseFragment;

import java.util.List;

public abstract class BasePurchaseFragment extends BaseFragment {
    /**
     * The SKU of the product currently selected in the list.
     * It is sent with the purchase request when the buy button is pressed.
     */
    private String mSelectedSku;
    /**
     * The developer payload that is sent with purchase requests.
     */
    private String mPayloadContents = null;

    /**
     * Set from the purchase-state callback before DIALOG_MINUTES_PURCHASED is shown, because that
     * dialog formats this value into its message.
     */
    private String mTotalMinutesBought;
    private ListView listView;
    private Button buyButton;

    private static final String TAG = "BasePurchaseFragment";

    /**
     * Ids passed to showDialog and switched on in onCreateDialog. Each must be distinct for the
     * right dialog to be built.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_NO_PRODUCT_AVAILABLE = 4;
    private static final int DIALOG_MINUTES_PURCHASED = 5;
    private static final int DIALOG_LORLAVEL_ERROR = 6;

    /**
     * Instantiated by reflection in onActivityCreated and unbound in onDestroy.
     */
    private BaseBillingService mBillingService;
    /**
     * First built in onCreate to show the loading message. onRequestPurchaseResponse replaces it
     * with a verifying one, and every place that cancels it checks for null first.
     */
    private ProgressDialog progressDialog;

    private ArrayAdapter<String> rateAdapter;
    /**
     * Parallel to rateAdapter: entry i has the description shown in row i, so a clicked position
     * selects its SKU. It stays null until the product list arrives.
     */
    private CatalogEntry[] CATALOG;
    /**
     * Set while the minutes-purchased dialog is built and cleared when it is cancelled. A later
     * RESULT_OK checks it so no verifying spinner appears over that dialog.
     */
    private boolean isMinutesPurchasedDialogShowing = false;

    /**
     * A product offered for purchase, with its SKU and display description.
     */
    public static class CatalogEntry {
        public String sku;
        public String description;

        public CatalogEntry(String sku, String description) {
            this.sku = sku;
            this.description = description;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onActivityCreated can show it while the product list loads. It is
        // cancelable, so the user can dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.purchase_loading));
        progressDialog.setCancelable(true);
    }

    /**
     * Called when this fragment becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Register the observer to be notified of purchase state changes.
        ResponseHandler.register(mLorlavelPurchaseObserver);
    }

    /**
     * Called when this fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        ResponseHandler.unregister(mLorlavelPurchaseObserver);
    }

    /**
     * Called when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing service that onActivityCreated created.
        mBillingService.unbind();
    }

    /**
     * Turns billing callbacks into dialogs. It is constructed with the activity and handler in
     * onActivityCreated, so it cannot be built before the fragment is attached.
     */
    private class LorlavelPurchaseObserver extends PurchaseObserver {
        public LorlavelPurchaseObserver(Handler handler) {
            super(BasePurchaseFragment.this.getActivity(), handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // A true result does nothing; only a false one shows the not-supported dialog.
            if (!supported) {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String totalMinutesBought, long purchaseTime) {
            // Only the PURCHASED state is acted on. The minutes are stored before showDialog
            // because the dialog message reads them.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                mTotalMinutesBought = totalMinutesBought;
                showDialog(DIALOG_MINUTES_PURCHASED);
            }
        }

        /**
         * Called when an in-app billing request was sent.
         */
        @Override
        public void onRequestPurchaseResponse(BaseBillingService.RequestPurchase request,
                                              Consts.ResponseCode responseCode) {
            // RESULT_OK opens a fresh verifying spinner and replaces the earlier progress dialog
            // reference. Any other code leaves the screen as it is.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                //if the minutes purchased dialog is already showing, then dont show the progress bar again
                if (!isMinutesPurchasedDialogShowing) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.purchase_verifying));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                // don't do anything
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BaseBillingService.RestoreTransactions request,
                                                  Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            }
        }

        @Override
        public void onErrorFromLorlavelServer() {
            // The spinner may still be showing from loading or verifying, so it is closed before
            // the error dialog appears.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            showDialog(DIALOG_LORLAVEL_ERROR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purchase_layout, container, false);
        listView = (ListView) view.findViewById(R.id.item_list);
        // The adapter starts empty. initializeProductList adds one row per catalog entry.
        rateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.minute_rate_row);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(rateAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Enable buying and remember the SKU of the selected item.
                buyButton.setEnabled(true);
                // The position indexes CATALOG because rows were added in the same order as the
                // entries. For example, clicking row 2 takes the SKU of CATALOG[2].
                mSelectedSku = String.valueOf(CATALOG[position].sku);
            }
        });

        buyButton = (Button) view.findViewById(R.id.buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A false result from requestPurchase is reported with the billing-not-supported
                // dialog.
                if (!mBillingService.requestPurchase(mSelectedSku, mPayloadContents)) {
                    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            }
        });
        // Disabled until a row is clicked, so a purchase cannot be sent before an SKU has been
        // chosen.
        buyButton.setEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread calling onActivityCreated, so
        // observer callbacks posted through it run on that thread.
        mHandler = new Handler();
        mLorlavelPurchaseObserver = new LorlavelPurchaseObserver(mHandler);
        try {
            // The app supplies the service class, which is created through its no-argument
            // constructor. Reflection failures are only printed.
            mBillingService = (BaseBillingService) app.getBillingServiceClass().newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The context must be set before checkBillingSupported and any purchase request use the
        // service.
        mBillingService.setContext(getActivity());
        // Check if billing is supported.
        ResponseHandler.register(mLorlavelPurchaseObserver);
        // If the support check fails, the cannot-connect dialog is shown and no product list is
        // requested.
        if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        } else {
            // This spinner stays up until initializeProductList cancels it.
            progressDialog.show();
            app.getTextPlusAPI().getProductList(app.getUserPrefs().getTptnCountryCode(), new TextPlusAPI.DataCallback<List<CatalogEntry>>() {
                public void callback(List<CatalogEntry> data) {
                    // The list can arrive after the fragment has detached. A null activity then
                    // skips filling the list.
                    if (getActivity() != null)
                    {
                        initializeProductList(data);
                    }
                }
            });
        }
    }

    private void initializeProductList(List<CatalogEntry> catalogEntries) {
        // The loading spinner is closed first, whether or not any products came back.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // A null or empty list shows the no-product dialog, and cancelling that dialog pops the
        // screen.
        if (catalogEntries == null || catalogEntries.isEmpty()) {
            showDialog(DIALOG_NO_PRODUCT_AVAILABLE);
        } else {
            int i = 0;
            // Because i is 0 here, the array has exactly one slot per entry. With 3 entries,
            // CATALOG has length 3 and the adapter gets rows 0 to 2.
            CATALOG = new CatalogEntry[catalogEntries.size() + i];
            for (CatalogEntry entry : catalogEntries) {
                CATALOG[i] = entry;
                rateAdapter.add(CATALOG[i].description);
                i++;
            }
        }
    }

    /**
     * Called by the base class when creating a dialog that was requested by
     * a call to showDialog(int). This version creates the following dialogs:
     * - The "cannot connect to Marketplace" dialog
     * - The "billing is not supported" dialog
     * - The "no product available" dialog
     * - The "minutes purchased" dialog
     * - The server error dialog
     *
     * @param id the id of the dialog
     * @return the newly-created dialog or null
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids fall through to default and return null.
        Dialog result = null;
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
            result = createDialog(R.string.cannot_connect_title,
                    R.string.cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            result = createDialog(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
            break;
        case DIALOG_NO_PRODUCT_AVAILABLE:
            result = createDialog(R.string.err,
                    R.string.purchase_dialog_no_product);
            break;
        case DIALOG_MINUTES_PURCHASED:
            // The flag is set and the verifying spinner closed before the result dialog is built,
            // so a spinner never covers it.
            isMinutesPurchasedDialogShowing = true;
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The format string's placeholder is filled with mTotalMinutesBought from the
            // observer.
            result = builder.setTitle(R.string.earn_minutes_dialog_title)
                    .setMessage(String.format(getString(R.string.bough_minutes_dialog_message), mTotalMinutesBought))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Clearing the flag lets a later RESULT_OK show the verifying spinner
                            // again. The screen is then popped.
                            isMinutesPurchasedDialogShowing = false;
                            popActivity();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK goes through cancel, so the flag is cleared and the screen is
                            // popped.
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.buy_minutes_dialog_title, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This switches to the get-minutes screen without cancelling, so the
                            // cancel listener does not run here.
                            setActivity(app.getGetMinutesActivityClass());
                        }
                    })
                    .create();
            break;
        case DIALOG_LORLAVEL_ERROR:
            // This reuses the builder variable declared in the previous case, which Java scopes to
            // the whole switch block.
            builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.purchase_lorlavel_error_title);
            builder.setMessage(R.string.purchase_lorlavel_error_message);
            result = builder.create();
            break;
        default:
        }
        return result;
    }

    /**
     * Creates a dialog. Used for several dialogs that are essentially the same.
     * These include the handling for BILLING_NOT_SUPPORTED, DIALOG_CANNOT_CONNECT_ID
     * and DIALOG_NO_PRODUCT_AVAILABLE messages.
     */
    private Dialog createDialog(int titleId, int messageId) {
        // All three simple dialogs share this behaviour: OK cancels the dialog, and cancelling
        // pops the screen, so OK and Back both leave it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        popActivity();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Both are assigned in onActivityCreated, which the fragment lifecycle runs before onStart
     * registers the observer.
     */
    private Handler mHandler;
    private LorlavelPurchaseObserver mLorlavelPurchaseObserver;
}
