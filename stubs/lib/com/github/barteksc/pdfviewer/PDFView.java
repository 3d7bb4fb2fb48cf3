// Stand-in for the barteksc Android PdfViewer (com.github.barteksc:android-pdf-viewer, not served here):
// fromStream(...).load() renders every page with the platform's PdfRenderer, one image per page, in a
// vertical scrolling list. The stream is read and drawn off the main thread; a null or unreadable stream
// leaves the view empty.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's PDFView, which lays out and draws pages itself and offers many Configurator
 * options, this stub only copies the stream to a temporary cache file. It renders every page at
 * the view's width to a white bitmap off the main thread, then posts the bitmaps as images in a
 * vertical list. Failures are only printed, and any pages rendered before the failure are still
 * shown.
 */
public class PDFView extends ScrollView {
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public void load() {
            pages.removeAllViews();
            if (stream == null) {
                return;
            }
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            new Thread(() -> {
                List<Bitmap> bitmaps = new ArrayList<>();
                try {
                    File file = File.createTempFile("pdf", ".pdf", getContext().getCacheDir());
                    try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                        for (int i = 0; i < renderer.getPageCount(); i++) {
                            try (PdfRenderer.Page page = renderer.openPage(i)) {
                                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                                bitmap.eraseColor(Color.WHITE);
                                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                bitmaps.add(bitmap);
                            }
                        }
                    } finally {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                post(() -> {
                    for (Bitmap bitmap : bitmaps) {
                        ImageView image = new ImageView(getContext());
                        image.setAdjustViewBounds(true);
                        image.setImageBitmap(bitmap);
                        pages.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                });
            }).start();
        }
    }
}
