/*
 * Full-screen activity that shows a title and a block of text, both taken from intent extras.
 * buildLayout sets the content view, hides the progress bar, binds both texts and makes the back
 * button finish the activity.
 */
package com.lorlevo.mtel.movie_express;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class TextBrowserActivity extends _AbstractActivity {

	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_CONTENT = "CONTENT";
	
	String strTitle = null;
	String strContent = "";
	
    private View processBar;
    private TextView txtTitle;
    private TextView txtView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which happens later in
		// buildLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // 全螢幕
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		
		// Without extras the title stays null and the content stays empty. When extras exist but
		// lack a key, getString returns null, which TextView shows as empty text.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strTitle = extras.getString(EXTRA_TITLE);
			strContent = extras.getString(EXTRA_CONTENT);
		}
		

		buildLayout();
	}

    /**
     * Build the layout
     */
    public void buildLayout() {

        setContentView(R.layout.activity_textbrowser);

        this.processBar = this.findViewById(R.id.ProcessBar);
        this.processBar.setVisibility(View.GONE);
        
        this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        txtTitle  = (TextView)this.findViewById(R.id.txtTitle);
        txtTitle.setText(strTitle);

        txtView = (TextView)this.findViewById(R.id.txtView);
        txtView.setText(strContent);
    }
}
