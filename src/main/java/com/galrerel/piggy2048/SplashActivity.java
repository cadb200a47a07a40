package com.galrerel.piggy2048;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.bz.simplesdk.adviewdomestic.AdViewDomestic;
import com.galrerel.piggy2048.common.Config;
import com.galrerel.piggy2048.original.MainActivity;
import com.galrerel.piggy2048.utils.OnPolicyCallback;
import com.galrerel.piggy2048.utils.PolicyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown first: requests missing permissions, then the privacy consent, then opens MainActivity and
 * finishes.
 */
public class SplashActivity extends Activity {
    String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdViewDomestic.run(this);

        super.onCreate(savedInstanceState);

        // 권한 체크
        if (!CheckPermission_request(permissions, 1)) { // 모두 동의 한 경우에만
            onAction();
        }
    }

    private void onAction() {
        // The "a_privicy" flag is stored only after consent, so the dialog is shown until the user
        // accepts once.
        if(!Config.getBoolean(getApplicationContext(), "a_privicy", false)){
            // 약관이 동의 되지 않은경우
            PolicyDialog policyDialog = new PolicyDialog(SplashActivity.this, new OnPolicyCallback() {
                @Override
                public void onCancle() {
                    finish();
                }

                @Override
                public void onSuccess() {
                    Config.getInstance(getApplicationContext());
                    Config.put(getApplicationContext(), "a_privicy", true);
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            policyDialog.show();
        }else{
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 권한체크
     *
     * @param permissions   권한 리스트
     * @param requestCode 권한 체크 요청코드 (onResult 로 요청코드가 돌아옴)
     * @return 체크 결과
     */
    public boolean CheckPermission_request(String[] permissions, int requestCode) {

        //권한 체크가 필요한 기기에서만 권한 체크를 하도록 한다.
        if (!check_device())
            return false;

        // ret becomes true when at least one permission is missing; only those missing ones are
        // requested.
        boolean ret = false;
        List<String> reqList = new ArrayList<String>();  //권한을 체크하고 비 동의 목록을 요청할 List
        for (String permission : permissions) {

            if (!isPermissioned(permission)) {
                reqList.add(permission);
                ret = true;
            }
        }

        if (ret) {
            String[] list = new String[reqList.size()];

            for (int i = 0; i < reqList.size(); i++) {
                list[i] = reqList.get(i);
            }

            //비동의 된 권한 목록을 요청한다.
            ActivityCompat.requestPermissions(this, list, requestCode);
        }

        return ret;
    }

    /**
     * 해당 기기에 대한 권한 필요 여부 확인
     *
     * @return 필요 여부
     */
    private boolean check_device() {

        //목록에 추가하고자 하는 기기의 구분값을 넣어주면 된다.
        if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER.toLowerCase())
                )
            return true;

        // Runtime permission requests apply from API 23; older devices skip the check, except the
        // listed manufacturer.
        return false;
    }

    /**
     * 어플리케이션의 권한 존재 체크
     *
     * @param permission 권한 문자열
     * @return 존재 여부
     */
    public boolean isPermissioned(String permission) {

        // If checkSelfPermission throws, ret stays true and the permission counts as granted.
        boolean ret = true;

        try {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                ret = true;
            else
                ret = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled; other codes do nothing.
        switch (requestCode) {
            case 1: {
                // isDenied is set when any permission is denied, which closes the app; an empty
                // result array proceeds to onAction.
                boolean isDenied = false;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isDenied = true;
                        break;
                    }
                }
                if (isDenied) {
                    finish();
                } else {
                    onAction();
                }
            }
            break;
        }
    }
}
