/*
 * Lets the user write a first feedback message and send it. The text is trimmed and checked
 * locally, then sent through the repair service. On success the created ticket is handed to the
 * detail screen and this screen closes; otherwise a toast shows the server's message or a network
 * error.
 */
package com.lordavia.commonui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.commonapi.ApiManager;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonapi.util.LogUtil;

/**
 * A new feedback ticket: its first message opens the ticket's thread. The frequently asked
 * questions are one tap away.
 */
public class NewFeedBackActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feedback);
        setTitleText(R.string.feedback);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The frequently asked questions open on top, so back returns to this unfinished message.
        findViewById(R.id.more_questions).setOnClickListener(v -> startActivity(new Intent(this, MoreQuestionActivity.class)));
        EditText contentEdit = findViewById(R.id.content_et);
        findViewById(R.id.send).setOnClickListener(v -> {
            // Trimmed, so input made only of spaces counts as empty.
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                // Empty input is dropped silently, with no toast.
                return;
            }
            // Counts the trimmed characters: 500 passes, while 501 is rejected with the limit
            // shown in the message.
            if (content.length() > 500) {
                Toast.makeText(this, getString(R.string.content_too_long, 500), Toast.LENGTH_SHORT).show();
                return;
            }
            ApiManager.getRepairService().createRepair(content).subscribe(result -> {
                if (result.getCode() == 0) {
                    // Code 0 means the ticket was created; its data goes to the detail screen as
                    // the ticket extra.
                    startActivity(new Intent(this, FeedbackDetailActivity.class)
                            .putExtra(FeedbackDetailActivity.EXTRA_REPAIR_HISTORY_BEAN, result.getData()));
                    // Finishing here means back from the thread skips this form.
                    finish();
                } else {
                    Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                // A request failure is logged with its cause, and the user sees only the generic
                // network message.
                LogUtil.error("NewFeedBackActivity createRepair onError.", error);
                Toast.makeText(this, R.string.request_network_error, Toast.LENGTH_SHORT).show();
            });
        });
    }
}
