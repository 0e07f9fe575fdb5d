/*
 * Shows a full-screen dimmed overlay with a centred message box and confirm and cancel image
 * buttons under it. The constructor calls setUpView first because setText and the listener setters
 * use the views it creates. Confirm turns clickURL into an Intent through
 * Configure.getUrlIntentAction, starts it and finishes the hosting Activity. Cancel only finishes
 * the Activity. Both handlers cast the context to Activity, so the view must be built with an
 * Activity context.
 */
package com.privevan.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
class PopOverAlert extends BaseAmazeAdView {
    private Button bgView;
    private TextView textView;
    private ImageButton confirmButton;
    private ImageButton cancelButton;

    private RelativeLayout contentLayout;

    public PopOverAlert(final Context context, String tmpText, final String clickURL) {
        super(context);

        setUpView();

        setText(tmpText);
        setConfirmButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no Intent is returned, nothing happens and the alert stays on screen.
                Intent intent = Configure.getUrlIntentAction(getContext(), clickURL, 1);
                if (intent != null) {
                    try {
                        // A failed launch is caught, and the Activity is still finished
                        // afterwards.
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ((Activity) getContext()).finish();
                }
            }
        });
        setCancelButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setText(String tmpString) {
        textView.setText(tmpString);
    }

    public void setConfirmButtonListener(OnClickListener tmpListener) {
        confirmButton.setOnClickListener(tmpListener);
    }

    public void setCancelButtonListener(OnClickListener tmpListener) {
        cancelButton.setOnClickListener(tmpListener);
    }

    private void setUpView() {
        Resources r = getResources();
        bgView = new Button(getContext());
        // Black at alpha 125 of 255, roughly half transparent. As a clickable Button that fills
        // the parent, it takes taps on the backdrop instead of letting them reach the views
        // underneath.
        bgView.setBackgroundColor(Color.argb(125, 0, 0, 0));
        this.addView(bgView,
                new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));

        RelativeLayout.LayoutParams tempLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tempLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        contentLayout = new RelativeLayout(getContext());
        this.addView(contentLayout, tempLayout);

        // add textview
        int bgID = r.getIdentifier("amaze_alert_text_bg_v1_6", "drawable",
                getContext().getPackageName());
        textView = new TextView(getContext());
        // The layout rules for the image strip below refer to this id, so changing it means
        // changing those ALIGN_LEFT, ALIGN_RIGHT and BELOW rules too.
        textView.setId(9000);
        textView.setBackgroundResource(bgID);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20.0f);
        textView.setPadding(4, 10, 4, 0);
        textView.setGravity(Gravity.CENTER);

        // Converts dp to pixels for the current density and truncates. At density 2.0 the box is
        // 568 by 218 pixels.
        int imageWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 284.0f,
                r.getDisplayMetrics());
        int imageHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 109.0f,
                r.getDisplayMetrics());

        tempLayout = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        contentLayout.addView(textView, tempLayout);

        // add button
        int buttonLayoutHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 54.0f,
                r.getDisplayMetrics());
        int buttonWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 127.0f,
                r.getDisplayMetrics());
        int buttonHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23.0f,
                r.getDisplayMetrics());

        // With ALIGN_LEFT and ALIGN_RIGHT set, this strip spans exactly the width of the text box
        // despite FILL_PARENT.
        tempLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        tempLayout.addRule(RelativeLayout.ALIGN_LEFT, 9000);
        tempLayout.addRule(RelativeLayout.ALIGN_RIGHT, 9000);
        tempLayout.addRule(RelativeLayout.BELOW, 9000);

        int imageID = r.getIdentifier("amaze_alert_btn_bg_v1_6", "drawable",
                getContext().getPackageName());

        // add imageView
        ImageView tempView = new ImageView(getContext());
        tempView.setBackgroundResource(imageID);
        // Added before the button row, which is placed BELOW the same text view, so this image is
        // drawn underneath the buttons as their shared backdrop.
        contentLayout.addView(tempView, tempLayout);

        // add layout
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setGravity(Gravity.CENTER);
        bgID = r.getIdentifier("amazealertconfirmselector_v1_6", "drawable",
                getContext().getPackageName());

        confirmButton = new ImageButton(getContext());
        confirmButton.setBackgroundResource(bgID);

        LinearLayout.LayoutParams tempParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        // setMargins takes raw pixels, not dp, so this spacing does not scale with screen density
        // as the button sizes do.
        tempParam.setMargins(10, 15, 5, 0);
        buttonLayout.addView(confirmButton, tempParam);

        bgID = r.getIdentifier("amazealertcancelselector_v1_6", "drawable",
                getContext().getPackageName());
        cancelButton = new ImageButton(getContext());
        cancelButton.setBackgroundResource(bgID);
        tempParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tempParam.setMargins(5, 15, 10, 0);
        buttonLayout.addView(cancelButton, tempParam);

        // The button row is as wide as the text box and 54 dp tall, while each button is 127 by 23
        // dp, centred by the row's gravity.
        tempLayout = new RelativeLayout.LayoutParams(imageWidth,
                buttonLayoutHeight);
        tempLayout.addRule(RelativeLayout.BELOW, textView.getId());
        contentLayout.addView(buttonLayout, tempLayout);

    }
}
