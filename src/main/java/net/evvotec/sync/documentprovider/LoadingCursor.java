/*
 * MatrixCursor whose extras Bundle carries DocumentsContract.EXTRA_LOADING, so a documents client
 * can be told that more rows are still coming.
 */
package net.evvotec.sync.documentprovider;

import android.annotation.TargetApi;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class LoadingCursor extends MatrixCursor {

	private Bundle extras;

	public LoadingCursor(String[] columnNames) {
		super(columnNames);
		extras = new Bundle();
	}

	/**
	 * Until this is first called, the extras hold no loading flag at all.
	 */
	public void setLoading(boolean loading) {
		extras.putBoolean(DocumentsContract.EXTRA_LOADING, loading);
	}

	@Override
	public Bundle getExtras() {
		return extras;
	}

}
