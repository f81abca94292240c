// Stand-in for the Barcode Scanner app (com.google.zxing.client.android, not served): its SCAN screen. The code
// that its camera would read is typed into the field; 扫描 answers it as SCAN_RESULT, back cancels.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setId(android.R.id.edit);
        code.setHint("将二维码/条码放入框内");
        layout.addView(code);
        Button scan = new Button(this);
        scan.setText("扫描");
        scan.setOnClickListener(v -> {
            String text = code.getText().toString();
            // a book's barcode holds 13 digits; anything else is read as a QR code
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text)
                    .putExtra("SCAN_RESULT_FORMAT", text.matches("\\d{13}") ? "EAN_13" : "QR_CODE"));
            finish();
        });
        layout.addView(scan);
        setContentView(layout);
    }
}
