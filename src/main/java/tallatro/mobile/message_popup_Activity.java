/*
 * Shows a received push message in a custom dialog and lets the user open it in MainActivity or
 * close it. onCreate reads msg, title, weblink and imgUrl from the intent extras. When an image
 * URL is present it starts RetrieveImageTask, then builds the dialog at once. The task fills the
 * shared imgBitmap field in the background and sets it on the img view in onPostExecute. Both
 * dialog buttons cancel the dialog and finish the activity, and onDestroy dismisses the dialog
 * again.
 */
package tallatro.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;

public class message_popup_Activity extends AppCompatActivity {

    private String p_messsage = null;
    private String subject,arg1;
    private String weblink;
    private String imgUrl;
    private URL url;
    private Bitmap imgBitmap;
    private ImageView img;
    private Dialog MyDialog;

    private  String TAG = "message_popup_Activity";

    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_popup_);


        // The launching intent must carry extras; any key that is missing leaves its field null.
        p_messsage = getIntent().getExtras().getString("msg");
        subject = getIntent().getExtras().getString("title");
        weblink = getIntent().getExtras().getString("weblink");
        imgUrl = getIntent().getExtras().getString("imgUrl");

        // The download runs at the same time as the dialog is built, so the dialog may appear
        // before the image does.
        if (imgUrl != null) {
            new RetrieveImageTask().execute(imgUrl);
        }
        MyPushCustomAlertDialog();

    }


    private void MyPushCustomAlertDialog() {
        MyDialog = new Dialog(this);
        MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyDialog.setContentView(R.layout.customdialog);
        MyDialog.setTitle("메시지");
        // Back presses and taps outside cannot close the dialog; only its two buttons end it.
        MyDialog.setCancelable(false);
        MyDialog.getWindow().getAttributes().windowAnimations =  R.style.DialogSlide;

        Button detailButton = MyDialog.findViewById(R.id.hello);
        Button closeButton = MyDialog.findViewById(R.id.close);

        TextView tv_title = MyDialog.findViewById(R.id.tv_subject);
        TextView tv_message = MyDialog.findViewById(R.id.tv_message);

        TextView tv_weblink = MyDialog.findViewById(R.id.tv_weblink);


        img = MyDialog.findViewById(R.id.img);

        // A null or empty title falls back to the app name.
        if(TextUtils.isEmpty(subject)){
            subject = getResources().getString(R.string.app_name);
        }

        Log.d("bb", "subject=" + subject);

        try {
            // The message arrives URL-encoded, e.g. "a+b%21" decodes to "a b!". If decoding
            // throws, the message is shown still encoded (and a missing one as empty).
            p_messsage = URLDecoder.decode(p_messsage, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }

        tv_title.setText(subject);
        tv_message.setText(p_messsage);
        tv_weblink.setText(weblink);

        Log.d(TAG,"imgUrl<==>" +imgUrl);
        // At this point imgBitmap may still be null while the download runs; onPostExecute sets
        // the image again when the download finishes. Without an image URL the view is removed
        // from the layout.
        if(imgUrl != null) {
            img.setImageBitmap(imgBitmap);
        }else{
            img.setVisibility(View.GONE);
        }


        detailButton.setEnabled(true);
        closeButton.setEnabled(true);


        detailButton.setText("자세히 보기");
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),MainActivity.class);
                // param1 is added only when a web link arrived. The message forwarded to
                // MainActivity is the decoded text.
                if(weblink != null){
                    i.putExtra("param1",weblink);
                }
                i.putExtra("title",subject);
                i.putExtra("message",p_messsage);
                i.putExtra("arg1",arg1);
                i.putExtra("file_url",imgUrl);

                // The popup is cancelled and finished before MainActivity starts, so it does not
                // stay behind it in the back stack.
                MyDialog.cancel();
                message_popup_Activity.this.finish();
                startActivity(i);
            }
        });



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDialog.cancel();
                message_popup_Activity.this.finish();
            }
        });


        MyDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing runs again here, which also covers the case where the activity is destroyed
        // while the dialog is still showing.
        MyDialog.dismiss();
    }

    // Downloads the notification image and shows it in the dialog.
    public class RetrieveImageTask extends AsyncTask<String, Void, HttpResponse> {

        @Override
        protected HttpResponse doInBackground(String... urls) {
            try {
                url = new URL(imgUrl);
                URLConnection conn = url.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                imgBitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                Log.d(TAG,"noti image pass1");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            if(imgUrl != null){
                img.setImageBitmap(imgBitmap);
            }
        }
    }


    /**
     * Opens the image URL with an ACTION_VIEW intent. It takes a View, which lets it act as a
     * click handler.
     */
    public void go_img_url(View v){
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(imgUrl)));
        }
}
