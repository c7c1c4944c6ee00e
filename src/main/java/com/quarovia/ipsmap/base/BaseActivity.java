package com.quarovia.ipsmap.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Screen template: sets context, shows getLayoutId(), runs the hook that attaches a presenter,
 * then initView and initData. Also asks for runtime permissions: a granted request with code 1
 * goes to permissionGranted(), with code 2 to doSDCardAndRecordAudio().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        attachPresenter();
        initView(savedInstanceState);
        initData();
    }

    /**
     * Runs after setContentView and before initView.
     */
    protected void attachPresenter() {
    }

    /**
     * True only when every permission is held.
     */
    protected boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == 1) {
            permissionGranted();
        } else if (requestCode == 2) {
            doSDCardAndRecordAudio();
        }
    }

    /**
     * Location and storage permissions (request code 1) are held.
     */
    public void permissionGranted() {
    }

    /**
     * Storage and microphone permissions (request code 2) are held.
     */
    public void doSDCardAndRecordAudio() {
    }
}
