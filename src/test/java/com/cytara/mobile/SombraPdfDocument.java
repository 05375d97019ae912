// Stand-in, for the tests only: Robolectric has no PDF renderer behind PdfDocument.
package com.cytara.mobile;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the PDF renderer that Robolectric's host lacks (PdfDocument's native methods):
 * it counts the pages and writes a minimal PDF with that many blank pages.
 */
@Implements(PdfDocument.class)
public class SombraPdfDocument {
    private int paginas;

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long documento, int ancho, int alto, int izquierda, int arriba, int derecha, int abajo) {
        return 1;
    }

    @Implementation
    protected void nativeFinishPage(long documento) {
        paginas++;
    }

    @Implementation
    protected void nativeWriteTo(long documento, OutputStream salida, byte[] buffer) throws IOException {
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < paginas; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n")
                .append("2 0 obj<</Type/Pages/Kids[").append(kids).append("]/Count ").append(paginas).append(">>endobj\n");
        for (int i = 0; i < paginas; i++) {
            pdf.append(3 + i).append(" 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\n");
        }
        salida.write(pdf.append("trailer<</Root 1 0 R>>\n%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long documento) {
    }
}
