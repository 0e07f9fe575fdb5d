package com.lorlevo.mtel.movie_express;

import android.os.Bundle;

import com.lorlevo.mtel.movie_express.util.MetroUtil;

/**
 * AR viewer of the HKIFF items: opened with the folder of their downloaded data (EXTRA_FOLDER),
 * whose AREL config it shows; results as ARELViewActivity (18001 pattern detected, else 18002)
 */
public class HKIFFARViewActivity extends ARELViewActivity {
	public static final String EXTRA_FOLDER = "EXTRA_FOLDER";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// the scene ARELActivity loads: the config named in the folder's names.txt
		String strFolderName = getIntent().getStringExtra(EXTRA_FOLDER);
		if (strFolderName != null) {
			getIntent().putExtra(getPackageName() + ".AREL_SCENE", new MetroUtil(this).getCachedMetroData(strFolderName));
		}
		super.onCreate(savedInstanceState);
	}
}
