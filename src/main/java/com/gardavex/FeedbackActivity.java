/*
 * Sends user feedback. The submit button records an analytics event, checks that the question and
 * contact fields are both non-empty, then calls the server on a new thread. The outcome is posted
 * to mHandler, which shows a success or failure toast on the main thread. Tapping the title closes
 * the screen.
 */
package com.gardavex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.data.StatisticAction;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.NdAnalyticsHelper;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.activity_feedback);

        final  EditText contact = (EditText) findViewById(R.id.contact);
        final  EditText question = (EditText) findViewById(R.id.question);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	
                // Logged on every tap, before validation, so submissions with empty fields are
                // counted too.
                NdAnalyticsHelper.onEvent(FeedbackActivity.this, StatisticAction.SubmitFeedback.value(),
		        		getString(R.string.statistic_submitfeedback));
		        
                if(question.getText().length()<=0 || contact.getText().length()<=0){
                    Toast.makeText(FeedbackActivity.this,
                        R.string.input_tip, Toast.LENGTH_LONG).show();
                }else {
                    // The server call runs off the main thread. Its result comes back as message
                    // what 1 for success and 0 for failure.
                    new Thread(){
                        @Override
                        public void run() {
                            if(ServerHelper.feedBack(FeedbackActivity.this,
                                question.getText().toString(), contact.getText().toString())){
                                mHandler.sendEmptyMessage(1);
                            }else {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }
            }
        });

        TextView tvFeedbackTitle = (TextView) findViewById(R.id.tvFeedbackTitle);
        tvFeedbackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * worker thread are handled there. dispatchMessage calls super first, then shows the success
     * toast for any what other than 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what==0){
                Toast.makeText(FeedbackActivity.this,
                    R.string.submit_fail, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(FeedbackActivity.this,
                    R.string.submit_success, Toast.LENGTH_LONG).show();
            }
        }
    };
}
