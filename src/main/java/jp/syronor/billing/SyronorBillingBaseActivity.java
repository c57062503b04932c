/*
 * Runs an in-app purchase screen. On create it shows a progress spinner, loads the item catalogue
 * from resource arrays and filters it by the intent's ITEM_ID extra. It then picks a billing
 * observer by the market number from SyronorBilling. In purchase mode the list shows the available
 * items plus a final adult-check row, and tapping an item goes through a yes/no
 * SyronorDialogFragment (skipped for market 3) before billing starts. Results arrive through
 * onSuccess, onFailed and onCancelled, and the list appears only when showBillingList is called;
 * of these, only onFailed is invoked inside this class. Each network wait is covered by a spinner
 * with a 60-second timeout, and dismissing a failure dialog ends the activity through onFailed.
 */
package jp.syronor.billing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.syronor.asct.AsctUtil;

public class SyronorBillingBaseActivity extends FragmentActivity implements SyronorDialogFragment.SyronorDialogListener{
    /**
     * Source of the market number, the current point balance and the maximum balance; created in
     * onCreate before anything reads it.
     */
    protected SyronorBilling mBilling;
    
    private static final String TAG = "SyronorBillingBaseActivity";

    /**
     * Full catalogue in resource order; the values stored in skuPosition are indices into this
     * list. When the network is unreachable it stays as this empty list.
     */
    protected ArrayList<SyronorSku> skuList = new ArrayList<SyronorSku>();
    
    /**
     * Dialog ids passed to SyronorDialogFragment and handed back in onPositiveButton and
     * onNegativeButton, so the activity can tell which dialog was answered.
     */
    private static final int DIALOG_PURCHASE = 0;
    private static final int DIALOG_ALERT = 1;
    private static final int DIALOG_FAILED = 2;

    protected ISyronorBillingObserver mSyronorObserver;
    
    /**
     * Set from mBilling.getMarket(); the values 1, 2 and 3 select an observer, and any other value
     * leaves mSyronorObserver null.
     */
    protected int market;
    
    protected String className;
    
    protected SkuRowAdapter adapter;
    /**
     * Milliseconds (60000) after which a still-open spinner is replaced by a timeout failure
     * dialog.
     */
    private final static int TIMEOUT = 60*1000;
    /**
     * pd is the spinner currently on screen, and cancelTask is its pending timeout on handler;
     * showProgress replaces them together and removeProgress clears them.
     */
    private ProgressDialog pd;
    private Handler handler;
    private Runnable cancelTask;
    /**
     * Short code of the most recent error dialog, passed to onFailed when a DIALOG_FAILED dialog
     * is dismissed; each new error dialog overwrites it.
     */
    private String billingErrorCode;
    /**
     * Item chosen in confirmPurchase, kept so onPositiveButton can start billing once the
     * confirmation dialog is answered.
     */
    private String billingItemCode;

    /**
     * PURCHASE shows the item list; UPDATE, chosen when the intent has no ITEM_ID extra, skips the
     * list and starts a restore instead.
     */
    protected enum Mode {
        PURCHASE,
        UPDATE
    }

    /** 現在の動作モード */
    private Mode mode = Mode.PURCHASE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before showProgress posts its timeout runnable on the next line.
        handler = new Handler();
        // The spinner goes up before the reachability check, so the unreachable branch has to
        // remove it before showing its error.
        showProgress(getString(R.string.kb_connecting));
        mBilling = new SyronorBilling(getApplicationContext());
        
        // 接続出来ない時
        if (!AsctUtil.reachable(this)){
            removeProgress();
            // Because failed is true, the dialog's OK button ends the activity through
            // onFailed("CONNECTION").
            showErrorDialog(getString(R.string.kbt_error_not_access), true, "CONNECTION");
        }else{
            // SyronorSkuを読み込む
            skuList = loadSyronorSku(this);
            
            // インテントからパラメータ取得
            Intent it = getIntent();
            // Must run after skuList is loaded, since it marks loaded entries unavailable.
            handleIntentExtra(it);
            
            // 市場振り分け
            market = mBilling.getMarket();
            // mSyronorObserver stays null when the network is unreachable or the market is not 1, 2
            // or 3. Only onResume checks for that.
            if (market == 3){
                //イベントリスナーを登録する
                mSyronorObserver = new AmazonBillingObserver(this);
                // The listener is registered before getUserData so the user-data response has
                // somewhere to go.
                PurchasingService.registerListener(getApplicationContext(), (PurchasingListener) mSyronorObserver);
                PurchasingService.getUserData(); // 結果は登録したAmazonBillingObserverに通知される
            }else if (market == 1){
                mSyronorObserver = new GplayBillingObserver(this);
            }else if (market == 2){
                mSyronorObserver = new TeikokuBillingObserver(this);
            }

            if (mSyronorObserver != null){
                mSyronorObserver.initializeBilling();
            }
        }
    }

    /**
     * Without an ITEM_ID extra this switches to restore mode and leaves every item available; with
     * one, any sku whose code is absent is hidden. For example, ITEM_ID {"a"} over a catalogue of
     * a and b leaves only a in the list.
     */
    private void handleIntentExtra(Intent it){
        // SyronorBillingBaseActivityを継承したクラスの名前
        className = it.getStringExtra("CLASS_NAME");
        
        // 復元
        String[] itemId = it.getStringArrayExtra("ITEM_ID");
        if (itemId == null){
            mode = Mode.UPDATE; //復元
        }else{
            List<String> set = Arrays.asList(itemId);
            // 購入品（OR復元商品）以外の商品を非表示にする。
            for (SyronorSku sku : skuList) {
                if (!set.contains(sku.itemCode)){
                    sku.isAvailable = false;
                }
            }
        }
    }    

    /**
     * リストを表示します。
     */
    protected void showBillingList(){
        // Clears the connecting spinner from onCreate, and its timeout, before the list or the
        // restore takes over.
        removeProgress();
        if (mode == Mode.UPDATE){
            // In UPDATE mode no list or adapter is built; the observer's restore runs instead.
            mSyronorObserver.startRestore();
        }else{
            
            setContentView(R.layout.kb_list_view);
            // The adapter constructor fills skuPosition, which the click listener below depends
            // on.
            adapter = new SkuRowAdapter();
            ListView names = (ListView) findViewById(R.id.kb_listview1);
            names.setAdapter(adapter);
            names.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id){
                    // A row position maps through skuPosition to a skuList index, and the position
                    // equal to the item count is the trailing adult-check row. With two available
                    // items, rows 0 and 1 buy items and row 2 opens the check.
                    if (position < (skuPosition.size())){
                        confirmPurchase(skuList.get(skuPosition.get(position)).itemCode);
                    }else if (position == skuPosition.size()){
                        //アダルトチェック
                        AsctUtil asct = new AsctUtil(SyronorBillingBaseActivity.this);
                        asct.checkAndShowWebview();
                    }
                }
            });
        }
    }
    
    protected void confirmPurchase(String itemCode){
        billingItemCode = itemCode;
        // Market 3 skips the confirmation dialog and starts billing straight away behind a
        // spinner.
        if (market == 3){
            showProgress(getString(R.string.kb_connecting));
            mSyronorObserver.startBilling(billingItemCode);
        }else{
            // hasPositive true gives yes and no buttons; yes comes back through onPositiveButton
            // with DIALOG_PURCHASE.
            SyronorDialogFragment f = SyronorDialogFragment.dialog(
                    DIALOG_PURCHASE, "", getString(R.string.kb_purchase_confirm), true, this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(f, null);
            // commitAllowingStateLoss lets the dialog be added even after the activity state is
            // saved, where commit would throw IllegalStateException.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * itemCodeに一致するKemcoSkuを返す。無ければnull。
     */
    public SyronorSku getSkuItem(String itemCode){
        // Linear search; if codes repeat, the first match wins. A null itemCode throws
        // NullPointerException here.
        for (Iterator<SyronorSku> iterator = skuList.iterator(); iterator.hasNext();) {
            SyronorSku sku = iterator.next();
            if (itemCode.equals(sku.itemCode)){
                return sku;
            }
        }
        return null;
    }
    
    /**
     * 購入成功時（購入と復元完了時）に呼ばれる。
     */
    public void onSuccess(String itemCode){
        // The spinner and its timeout are cleared before finishing, so the timeout cannot fire
        // against a finished activity.
        removeProgress();
        // The callback is static on SyronorBilling and may be unset. The activity finishes either
        // way.
        if (SyronorBilling.callback != null){
            SyronorBilling.callback.onBillingSuccess(itemCode);
        }
        finish();
        
        Log.d(TAG,"onSuccess");
    }

    public void onFailed(String errorCode){
        Log.d(TAG,"onFailed");
        // Same order as onSuccess: clear the spinner, report if a callback is set, then finish.
        removeProgress();
        if (SyronorBilling.callback != null){
            SyronorBilling.callback.onBillingFailed(errorCode);
        }
        finish();
    }
    
    public void onCancelled(String errorCode){
        Log.d(TAG,"onCancelled");
        // キャンセルの場合はコールバックを呼ばない。
        removeProgress();
    }

    /**
     * Maps a billing error code to a localized message and a short code, which becomes
     * billingErrorCode. Every dialog here is a failure dialog, so dismissing it ends the activity
     * with that short code; for example, "TIMEOUT" leads to onFailed("TO"). NOTPAY only shows a
     * toast and BILLINGERROR_USER_CANCELED shows nothing, so the activity stays open in both
     * cases. A null code returns at once.
     */
    protected void handleBillingError(String err_code) {

        if (err_code == null) {
            return;
        }
        if (err_code.equals("NOTACCESS")) {
            showErrorDialog(getString(R.string.kbt_error_not_access), true, "NA");
        } else if (err_code.equals("TIMEOUT")) {
            showErrorDialog(getString(R.string.kbt_error_time_out_to), true, "TO");
        } else if (err_code.equals("ACCESSERROR")) {
            showErrorDialog(getString(R.string.kbt_error_access_error), true, "AE");
        } else if (err_code.equals("SUSPENSION")) {
            showErrorDialog(getString(R.string.kbt_error_suspension), true, "SUSPENTION");
        } else if (err_code.matches("ERR1|ERR2|ERR3")) {
            showErrorDialog(getString(R.string.kbt_error_err), true, "ERR");
        } else if (err_code.matches("BILLINGERROR_NOTSUPPORTED")) {
            showErrorDialog(getString(R.string.kbt_error_not_supported), true, "BENS");
        } else if (err_code.matches("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE")) {
            showErrorDialog(getString(R.string.kbt_error_service_unavailable), true, "BRSU");
        } else if (err_code.matches("BILLINGERROR_RESULT_BILLING_UNAVAILABLE")) {
            showErrorDialog(getString(R.string.kbt_error_billing_unavailable), true, "BRBU");
        } else if (err_code.matches("BILLINGERROR_RESULT_ITEM_UNAVAILABLE")) {
            showErrorDialog(getString(R.string.kbt_error_item_unavailable), true, "BRIU");
        } else if (err_code.matches("BILLINGERROR_RESULT_DEVELOPER_ERROR")) {
            showErrorDialog(getString(R.string.kbt_error_developer_error), true, "BRDE");
        } else if (err_code.matches("BILLINGERRORNOT_SERVER")) {
            showErrorDialog(getString(R.string.kbt_error_server), true, "BS");
        } else if (err_code.matches("BILLINGERROR_RESULT_ERROR")) {
            showErrorDialog(getString(R.string.kbt_error_result_error), true, "BRE");
        } else if (err_code.matches("BILLINGERROR_NOTREPUEST")) {
            showErrorDialog(getString(R.string.kbt_error_bn), true, "BN");
        } else if (err_code.matches("BILLINGERROR_ITEM_ALREADY_OWNED")) {
            showErrorDialog(getString(R.string.kbt_error_item_already_owned), true, "BIAO");
        } else if (err_code.matches("BILLINGERROR_ITEM_NOT_OWNED")) {
            showErrorDialog(getString(R.string.kbt_error_item_not_owned), true, "BINO");
        } else if (err_code.matches("BILLINGERROR_VERIFICATION_FAILED")) {
        	showErrorDialog(getString(R.string.kbt_error_verification_failed), true, "BVF");
        } else if (err_code.matches("NOTPAY")) {
            showToast(getString(R.string.kb_purchase_no_update));
        } else if (err_code.matches("BILLINGERROR_USER_CANCELED")) { 
            // 購入キャンセルの場合は何も表示しない
            
        } else if (err_code != null) {
            // An unknown code is shown between two fixed messages and is passed unchanged to
            // onFailed when the dialog is dismissed.
            showErrorDialog(
                    new StringBuilder(getString(R.string.kb_unknown_error_1))
                            .append("\n")
                            .append(err_code)
                            .append("\n")
                            .append(getString(R.string.kb_unknown_error_2))
                            .toString(), 
                    true, err_code);
        }
        if (err_code != null){
            // Every non-null code is logged under this fixed tag, including user cancellation.
            Log.e("NovelGamePurchase", err_code);
        }
    }
    
    public void showDialog(String message){
        // failed false gives DIALOG_ALERT, whose OK only closes the dialog, because
        // onNegativeButton acts only on DIALOG_FAILED.
        showErrorDialog(message, false, "");
    }
    
    public void showErrorDialog(String message, boolean failed, final String errorCode){
        billingErrorCode = errorCode;
        SyronorDialogFragment f = SyronorDialogFragment.dialog(
                failed ? DIALOG_FAILED : DIALOG_ALERT, "", message, false, this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(f, null);
        ft.commitAllowingStateLoss();
    }

    
    public void showToast(final String message){
        // Posted to the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SyronorBillingBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgress(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier spinner is dismissed first, so at most one is on screen.
                if (pd != null){
                    pd.dismiss();
                }
                pd = new ProgressDialog(SyronorBillingBaseActivity.this);
                pd.setMessage(message);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so only removeProgress or the timeout closes it.
                pd.setCancelable(false);
                pd.show();
                
                // The previous timeout is cancelled, so the 60 seconds restart from this call.
                if (cancelTask != null){
                    handler.removeCallbacks(cancelTask);
                    cancelTask = null;
                }
                // If removeProgress is not called within TIMEOUT, the spinner closes and a failure
                // dialog with code "TO" appears; its OK ends the activity through onFailed("TO").
                cancelTask = new Runnable() {
                    public void run() {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        showErrorDialog(getString(R.string.kb_timeout), true, "TO");
                    }
                };
                handler.postDelayed(cancelTask, TIMEOUT);
            }
        });
    }
    
    
    /**
     * Dismisses the spinner on the UI thread but cancels the timeout at once on the calling
     * thread.
     */
    public void removeProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null){
                    pd.dismiss(); 
                }
                pd = null;
            }
        });
    
        if (cancelTask != null){
            handler.removeCallbacks(cancelTask);
            cancelTask = null;
        }
    }

    /**
     * Builds one SyronorSku per entry of kb_item_code, reading the name, price and point arrays at
     * the same index. Those arrays must be at least as long, or an ArrayIndexOutOfBoundsException
     * is thrown. Prices are parsed with Double.parseDouble, so "1.99" gives 1.99 and a non-numeric
     * entry throws NumberFormatException.
     */
    public static ArrayList<SyronorSku> loadSyronorSku(Context context) {
        Resources res = context.getResources();
        String[] itemCode = res.getStringArray(R.array.kb_item_code);
        String[] itemName = res.getStringArray(R.array.kb_item_name);
        String[] itemPrice = res.getStringArray(R.array.kb_item_price);
        int[] itemPoint = res.getIntArray(R.array.kb_item_point);
        TypedArray itemIcon = res.obtainTypedArray(R.array.kb_item_icon);
        
        ArrayList<SyronorSku> skuList = new ArrayList<SyronorSku>();
        for (int i = 0; i < itemCode.length; i++) {
            SyronorSku sku = new SyronorSku();
            sku.itemCode = itemCode[i];
            sku.title = itemName[i];
            sku.point = itemPoint[i];
            sku.price = Double.parseDouble(itemPrice[i]);
            try{
                // The icon array may be shorter than the code array; skus past its end keep a null
                // icon, which getView hides.
                if (itemIcon.length() > i){
                    sku.iconImage = itemIcon.getDrawable(i);
                }
            }catch(Exception e){
                
            }
            skuList.add(sku);
        }
        return skuList;
    }
    
    /**
     * Maps a list row position to a skuList index for the available items only. Available flags of
     * yes, no, yes give {0→0, 1→2}. It is filled by the adapter constructor and rebuilt in every
     * getView call.
     */
    private final HashMap<Integer, Integer> skuPosition = new HashMap<Integer, Integer>();
    
    /**
     * 購入可能なアイテムと、最後にアダルトチェック行を表示するアダプタ。
     */
    protected class SkuRowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra row for the adult-check entry after the items.
            return skuPosition.size()+1;
        }
        
        @Override
        public Object getItem(int i) {
            // Callers pass a skuList index, already mapped through skuPosition, not a row
            // position.
            return i < skuList.size() ? skuList.get(i) : null;
        }
        
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Fills skuPosition before the ListView first asks for getCount.
         */
        public SkuRowAdapter(){
            int j = 0;
            for (int i = 0; i < skuList.size(); i++) {
                if (checkAvailableItem(skuList.get(i))){
                    skuPosition.put(j, i);
                    j++;
                }
            }
        }

        /* ビューを生成する */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            int j = 0;
            // Recomputed for every row, so availability follows the current point balance and
            // entitlements.
            for (int i = 0; i < skuList.size(); i++) {
                if (checkAvailableItem(skuList.get(i))){
                    skuPosition.put(j, i);
                    j++;
                }
            }
            // With no available items, a failure dialog appears whose OK ends the activity with an
            // empty error code.
            if (skuPosition.size() == 0){
                showErrorDialog(getString(R.string.kb_no_item), true, "");
            }
            // 現在の行を生成する
            if (position < (skuPosition.size())) {
                SyronorSku sku = (SyronorSku) getItem(skuPosition.get(position));

                // 新しくビューを生成すべきかチェック
                boolean createNewView = false;
                // A recycled view is reused only if it is an item row (it has textView2) and its
                // icon visibility already matches this sku. The code below hides icons but never
                // shows them again.
                if (row == null) {
                    createNewView = true;
                } else if (row.findViewById(R.id.textView2) == null) {
                    createNewView = true;
                } else if (row.findViewById(R.id.iconImage).getVisibility() == View.GONE && sku.iconImage != null) {
                    createNewView = true;
                } else if (row.findViewById(R.id.iconImage).getVisibility() == View.VISIBLE && sku.iconImage == null) {
                    createNewView = true;
                }
                
                if (createNewView) {
                    // 行のビューを生成する
                    LayoutInflater inflater = (LayoutInflater) SyronorBillingBaseActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.kb_sku_row, null);
                }

                // 行のテキストビューを設定する。
                if (sku != null) {
                    // アイテム名
                    TextView textView1 = (TextView) row.findViewById(R.id.kb_age_check_textview);
                    // 価格
                    TextView textView2 = (TextView) row.findViewById(R.id.textView2);
                    // コイン
                    TextView textView3 = (TextView) row.findViewById(R.id.textView3);
                    // アイコン
                    ImageView icon = (ImageView) row.findViewById(R.id.iconImage);

                    if (textView1 != null) {
                        textView1.setText(sku.title);
                    }
                    if (textView2 != null) {
                        // A non-empty priceString wins; otherwise the numeric price is wrapped in
                        // the currency strings.
                        if (!(sku.priceString == null || "".equals(sku.priceString))){
                            textView2.setText(sku.priceString);
                        }else{
                            // ceil and floor differ only when the price has a fractional part, so
                            // 120.0 prints as "120" while 1.5 stays "1.5".
                            if (Math.ceil(sku.price) != Math.floor(sku.price)){
                                textView2.setText(
                                        new StringBuilder(getString(R.string.kb_front_currency))
                                        .append(sku.price)
                                        .append(getString(R.string.kb_back_currency))
                                        .toString());
                            }else{
                                textView2.setText(
                                        new StringBuilder(getString(R.string.kb_front_currency))
                                                .append((int)sku.price)
                                                .append(getString(R.string.kb_back_currency))
                                                .toString());
                            }
                        }
                    }                    
                    if (textView3 != null) {
                        // A point value of zero or less shows the fixed purchase-item text instead
                        // of a point amount.
                        if (sku.point <= 0) {
                            textView3.setText(
                                    getString(R.string.kb_purchase_item));
                        }else if(!(sku.pointString == null || "".equals(sku.pointString))){
                            textView3.setText(sku.pointString);
                        }else{
                            textView3.setText(new StringBuilder(
                                    getString(R.string.kb_front_point)).append(
                                    sku.point).append(
                                            getString(R.string.kb_back_point))
                                    .toString());
                        }
                    }
                    if (icon != null){
                        if (sku.iconImage != null){
                            icon.setImageDrawable(sku.iconImage);
                        }else{
                            // Skus without an image hide the icon; the reuse check above keeps a
                            // hidden icon off rows that have one.
                            icon.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // アダルトチェック行を作成する
                boolean createNewView = false;
                // For the adult-check row, a recycled view is reused only when it lacks textView2,
                // meaning it is not an item row.
                if (row == null) {
                    createNewView = true;
                } else if (row.findViewById(R.id.textView2) != null) {
                    createNewView = true;
                }
                
                if (createNewView) {
                    // 行のビューを生成する
                    LayoutInflater inflater = (LayoutInflater) SyronorBillingBaseActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.kb_asct_row, null);
                }
            }
            return row;
        }

    }
    
    /**
     * An item is shown only if it is marked available, its points would not push the balance above
     * the maximum, and it is not a zero-point item that is already entitled. With a balance of 90
     * and a maximum of 100, a 10-point item is allowed (100 is not above 100) and a 20-point item
     * is hidden.
     */
    public boolean checkAvailableItem(SyronorSku item){
        if (!item.isAvailable){
            // 選択不可アイテム
            return false;
        }else if ((item.point+mBilling.getPoint() > mBilling.getMaxPoint())){
            // 上限値に達してしまうアイテム
            return false;
        }else if ((item.point == 0 && SyronorBilling.getEntitledItem(this).contains(item.itemCode))){
            // 復元商品を既に購入済みのアイテム
            
            return false;
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {

        // Assumes mSyronorObserver is set. It is null when onCreate found no connection.
        mSyronorObserver.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    
    @Override
    protected void onPause() {
        // Cancels the pending timeout so it cannot fire while the activity is paused.
        removeProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mSyronorObserver != null){
            mSyronorObserver.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPositiveButton(int dialogId) {
        // Only a yes on the purchase confirmation starts billing, behind a fresh spinner and
        // timeout.
        if (dialogId == DIALOG_PURCHASE){
            showProgress(getString(R.string.kb_connecting));
            mSyronorObserver.startBilling(billingItemCode);
        }
    }

    @Override
    public void onNegativeButton(int dialogId) {
        // DIALOG_FAILED has only an OK button, which reports as negative. That ends the activity
        // with the error code of the dialog.
        if (dialogId == DIALOG_FAILED){
            onFailed(billingErrorCode);
        }
    }
}
