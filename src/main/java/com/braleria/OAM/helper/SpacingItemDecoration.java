/*
 * Gives every RecyclerView item the same offset on all four sides. The float is truncated, so 9.6
 * px becomes 9, and two neighbouring items end up 18 px apart.
 */
package com.braleria.OAM.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private float spacing;

	public SpacingItemDecoration(float spacing, int totalCount, boolean includeEdge) {
		this.spacing = spacing;
	}

	// same spacing on every side of each item
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = (int) spacing;
		outRect.right = (int) spacing;
		outRect.bottom = (int) spacing;
		outRect.top = (int) spacing;
	}

}
