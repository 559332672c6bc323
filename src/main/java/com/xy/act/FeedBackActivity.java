/*
 * A screen for sending user feedback. Its views are found by resource name at runtime. Submitting
 * needs non-empty content plus at least one of phone or email; the text is then sent as JSON
 * through AdReqUtils. Success shows a toast and closes the screen, while failure shows a toast and
 * keeps the input. A text watcher shows the current character count out of 200.
 */
package com.xy.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callevex.util.Utils;
import com.xy.httpreq.AdReqUtils;
import com.xy.httpreq.HttpReqUtils;

import org.json.JSONObject;

public class FeedBackActivity extends Activity {
    /**
     * These views are bound in onCreate and stay null until then.
     */
    private ImageView back;
    private EditText content;
    private TextView size;
    private EditText phone;
    private EditText email;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every id are looked up by name through Utils, so these resource names
        // must exist in the app's resources.
        setContentView(Utils.getLayoutId(this, "activity_feed_back"));
        back = findViewById(Utils.getfindId(this, "feedback_back"));
        content = findViewById(Utils.getfindId(this, "feedback_edit"));
        size = findViewById(Utils.getfindId(this, "feedback_text_size"));
        phone = findViewById(Utils.getfindId(this, "feedback_phone"));
        email = findViewById(Utils.getfindId(this, "feedback_email"));
        button = findViewById(Utils.getfindId(this, "feedback_btn"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early on a tap that isFastClick flags, so a quick double tap sends one
                // request.
                if (com.xy.utils.Utils.isFastClick()) {
                    return;
                }
                String contentText = content.getText().toString();
                String phoneText = phone.getText().toString();
                String emailText = email.getText().toString();
                // Content is checked first. With empty content the user is asked for feedback;
                // with content but both phone and email empty, the user is asked for a contact.
                // Example: content "hi", phone "", email "a@b" passes.
                if(contentText != null && !contentText.equals("")){
                    if((phoneText == null || phoneText.equals("")) && (emailText == null || emailText.equals(""))){
                        Toast.makeText(FeedBackActivity.this,"请输入手机号或者邮箱",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    Toast.makeText(FeedBackActivity.this,"请输入您要反馈的意见",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    // The email goes under the key "mailbox"; an empty phone or email is sent as
                    // an empty string.
                    json.put("content",contentText);
                    json.put("phone",phoneText);
                    json.put("mailbox",emailText);
                    // On success the screen closes; on failure it stays open with the input kept,
                    // so the user can submit again.
                    AdReqUtils.getInstance().setFeedback(json.toString(), new HttpReqUtils.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Toast.makeText(FeedBackActivity.this,"提交成功",Toast.LENGTH_LONG).show();
                            finish();
                        }

                        @Override
                        public void OnFailure(String info) {
                            Toast.makeText(FeedBackActivity.this,"提交失败",Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception ex) {
                }
            }
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field on each change. Example: typing "abc" shows 3/200, and
                // clearing the field shows 0/200.
                String data = content.getText().toString();
                if(data != null && !data.equals("")){
                    size.setText(data.length()+"/200");
                }else {
                    size.setText("0/200");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
