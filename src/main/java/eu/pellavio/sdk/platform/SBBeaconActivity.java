/*
 * Builds a full-screen beacon screen in code, with a white vertical column holding a title, a
 * media area and a description. setupLayout runs from onCreate and stores the created views in
 * fields. onPostCreate then reads the serializable "datas" map from the launching intent and fills
 * those views, so the fields must exist by then. The media type decides what the content frame
 * shows: a decoded image, a WebView loading a URL, or nothing, in which case the description takes
 * over the frame's space.
 */
package eu.pellavio.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.pellavio.sdk.app.utils.BitmapUtils;

import java.util.Map;

/**
 * Default activity used to display a beacon
 *
 */
public class SBBeaconActivity extends Activity {

    private TextView title;
    private TextView description;
    private FrameLayout content;
    /**
     * Stays null unless the launching intent carries a "datas" extra; it is only read inside
     * onPostCreate.
     */
    private Map postDatas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setupLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent postIntent = this.getIntent();

        // Without the "datas" extra nothing is filled in, so the title and description stay
        // visible but empty and the content frame stays empty.
        if(postIntent.hasExtra("datas")) {
            this.postDatas = (Map) postIntent.getSerializableExtra( "datas" );

            // display title
            if(this.postDatas.containsKey("title") && this.postDatas.get("title") != null){
                this.title.setVisibility(View.VISIBLE);
                this.title.setText(this.postDatas.get("title").toString());
            }else{
                this.title.setVisibility(View.GONE);
            }

            // display description
            if(this.postDatas.containsKey("description") && this.postDatas.get("description") != null){
                this.description.setVisibility(View.VISIBLE);
                this.description.setText(this.postDatas.get("description").toString());
            }else{
                this.description.setVisibility(View.GONE);
            }

            // The map must hold a non-null "media_type" value, because toString is called on it
            // directly.
            String type = this.postDatas.get("media_type").toString();
            Object mediaContent = this.postDatas.get("media_content");
            if ("none".equals(type) || "text".equals(type)) {

                // For "none" or "text" the frame is hidden, and the description switches from
                // wrap-content to height 0 with weight 1, so it fills the space the frame held.
                this.content.setVisibility(View.GONE);
                LinearLayout.LayoutParams descLayoutParams = (LinearLayout.LayoutParams) this.description.getLayoutParams();
                descLayoutParams.height = 0;
                descLayoutParams.weight = 1;
                this.description.setLayoutParams(descLayoutParams);

            } else if ("image".equals(type) && mediaContent != null) {
                FrameLayout.LayoutParams imageContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(imageContainerParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The media content is treated as base64 text that BitmapUtils turns into the
                // bitmap shown.
                imageView.setImageBitmap(BitmapUtils.base64StringToBitmap((String) mediaContent.toString()));

                this.content.addView(imageView);
            } else if (("video".equals(type) || "sound".equals(type) || "web".equals(type)) && mediaContent != null) {
                // For video, sound and web, the media content is loaded as a URL. Any other type,
                // or a null content value, leaves the frame visible but empty.
                FrameLayout.LayoutParams webViewContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                WebView webView = new WebView(this);
                webView.setLayoutParams(webViewContainerParams);
                // Setting a plain WebViewClient keeps link navigation inside this WebView instead
                // of handing it to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(mediaContent.toString());

                this.content.addView(webView);
            }
        }
    }

    /**
     * The order of addView calls sets the stacking: title on top, content in the middle,
     * description at the bottom.
     */
    private void setupLayout(){
        LinearLayout.LayoutParams mainContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout mainContainer = new LinearLayout(this);
        mainContainer.setLayoutParams(mainContainerParams);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.title = new TextView(this);
        this.title.setLayoutParams(titleParams);
        this.title.setPadding(10, 10, 10, 10);
        this.title.setBackgroundColor(Color.WHITE);
        this.title.setTextColor(Color.BLACK);
        mainContainer.addView(this.title);

        // A height of 0 with weight 1 gives the content frame all the vertical space left after
        // the title and description are measured.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        this.content = new FrameLayout(this);
        this.content.setLayoutParams(contentParams);
        mainContainer.addView(this.content);

        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.description = new TextView(this);
        this.description.setLayoutParams(descriptionParams);
        this.description.setPadding(10, 10, 10, 10);
        // Caps the description at 500 pixels so long text cannot squeeze out the media area.
        this.description.setMaxHeight(500);
        this.description.setBackgroundColor(Color.WHITE);
        this.description.setTextColor(Color.BLACK);
        mainContainer.addView(this.description);

        this.setContentView(mainContainer);
    }
}
