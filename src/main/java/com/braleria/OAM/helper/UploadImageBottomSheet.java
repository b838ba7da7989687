/*
 * Bottom sheet that lets the user pick an image source, either gallery or camera, and reports the
 * choice to the hosting context. onAttach requires that context to implement BottomSheetListener
 * and fails the attach otherwise. onCreateView routes clicks on both rows to this fragment's
 * onClick, which forwards the choice and then dismisses the sheet.
 */
package com.braleria.OAM.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braleria.OAM.R;

public class UploadImageBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

private BottomSheetListener listener;
LinearLayout galleryButton, cameraButton;
View rootView;

@Override
public void onAttach(Context context) {
	super.onAttach(context);
	try {
		// The cast is the precondition: hosts that don't implement the listener get a
		// ClassCastException naming the context.
		listener = (BottomSheetListener) context;
	} catch (ClassCastException e) {
		throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
	}
}

public UploadImageBottomSheet() {
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
	rootView = inflater.inflate(R.layout.upload_image_bottom_sheet, container, false);
	galleryButton = (LinearLayout) rootView.findViewById(R.id.ll_upload_fromGallery);
	cameraButton = (LinearLayout) rootView.findViewById(R.id.ll_upload_camera);
	galleryButton.setOnClickListener(this);
	cameraButton.setOnClickListener(this);
	return rootView;
}

@Override
public void onClick(View view) {
	// Views are matched by identity. A click from any other view returns before dismiss() is called.
	if (view == cameraButton) {
		listener.onSourceSelected("camera");
	} else if (view == galleryButton) {
		listener.onSourceSelected("gallery");
	} else {
		return;
	}
	dismiss();
}

/**
 * Implemented by the host; src is always either "camera" or "gallery".
 */
public interface BottomSheetListener {
	void onSourceSelected(String src);
}

}
