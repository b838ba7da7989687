/*
 * Renders every page of a PDF into a bitmap and shows the bitmaps in a vertical RecyclerView
 * through BitmapAdapter. onCreate takes a document URI from the "uriPath" extra and turns it into
 * a file path with getFilePath. It opens that file read-only with PdfRenderer. If the path lookup
 * or the open fails, the renderer stays null and the list gets no adapter.
 */
package com.braleria.OAM.Phase2;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.braleria.OAM.R;
import app.ui.adapter.BitmapAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ViewPDFActivity extends android.support.v7.app.AppCompatActivity {

    RecyclerView recyclerView;
    String unitNo = "";
    ArrayList<Bitmap> bitmaps= new ArrayList<>();

    // Resolves a public downloads document URI to its file path
    public String getFilePath(Uri uri){

        String wholeID = DocumentsContract.getDocumentId(uri);
        Uri contentUri =
                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));
        String[] column2 = {MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = this.getContentResolver()
                .query(contentUri,column2, null, null,null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        String filePath = cursor.getString(column_index);
        cursor.close();

        return filePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_p_d_f);
        recyclerView = (RecyclerView)findViewById(R.id.rc_bitmap_doc);
        String uriString = getIntent().getStringExtra("uriPath");
        Uri uri = Uri.parse(uriString);

        unitNo = getIntent().getStringExtra("unitno");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pdfWidth = metrics.widthPixels;
        int pdfHeight = metrics.heightPixels;
        String fileName = "Attachments "+unitNo+".pdf";
        String base64 = getIntent().getStringExtra("base64");

        PdfRenderer renderer = null;
        try {
            // Either caught exception leaves renderer null, so the screen shows no pages.
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(getFilePath(uri)), ParcelFileDescriptor.MODE_READ_ONLY));

        } catch (IOException | NumberFormatException e) {
        }


                    if (renderer != null && renderer.getPageCount() > 0) {
                        for(int i = 0; i < renderer.getPageCount(); i++){

                        // PdfRenderer allows only one page open at a time, so each page is closed
                        // before the next openPage call.
                        PdfRenderer.Page page = renderer.openPage(i);

                        // Every page is drawn at the full screen size, whatever the page's own
                        // proportions. For example, 1080×1920 pixels at 4 bytes each is 8,294,400
                        // bytes per page, and every page's bitmap is kept in the list.
                        Bitmap bitmap = Bitmap.createBitmap(pdfWidth, pdfHeight, Bitmap.Config.ARGB_8888);
// say we render for showing on the screen
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
bitmaps.add(bitmap);
// close the page
                        page.close();
                        }
// close the renderer
                        renderer.close();

                        // The list is wired up only when at least one page was rendered.
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(mLayoutManager);
                        RecyclerView.Adapter aAdapter = new BitmapAdapter(bitmaps,ViewPDFActivity.this);
                        recyclerView.setAdapter(aAdapter);
                        aAdapter.notifyDataSetChanged();

                    }


    }
}
