/*
 * Stand-in for the Teikoku market app (another program, not rebuilt). It answers every request
 * unpaid: ERROR_CODE NOTPAY.
 */
package jp.teikoku.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnpaidMarketActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("ERROR_CODE", "NOTPAY"));
        finish();
    }
}
