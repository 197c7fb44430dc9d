// Stand-in for Umeng's feedback SDK (com.umeng.fb.UMFeedbackService): there is no feedback server, so
// opening it says that feedback can't be sent.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

    public static void openUmengFeedbackSDK(Context context) {
        Toast.makeText(context, "离线状态，暂不能提交反馈", Toast.LENGTH_LONG).show();
    }
}
