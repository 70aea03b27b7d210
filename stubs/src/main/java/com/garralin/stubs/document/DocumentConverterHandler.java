/*
 * Stand-in for the document converter, mounted at /document: POST /convert/docxToPdf with the multipart part docxFile
 * answers a one-page PDF showing the paragraphs of that .docx (drawn with java.awt, embedded as a JPEG image).
 */
package com.garralin.stubs.document;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Only the text runs of each paragraph are kept, drawn as one JPEG image on a single A4 page. The
 * PDF therefore holds no selectable text, no formatting, no table layout and no pictures, and
 * lines below the bottom of the page are cut off. A real docx-to-PDF conversion keeps the layout
 * and adds pages as needed.
 */
public class DocumentConverterHandler implements HttpHandler {

    private static final Pattern PARAGRAPH = Pattern.compile("<w:p[ >].*?</w:p>", Pattern.DOTALL);
    private static final Pattern TEXT = Pattern.compile("<w:t(?: [^>]*)?>([^<]*)</w:t>");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] docx = ex.getRequestURI().getPath().endsWith("/convert/docxToPdf") ? part(ex, "docxFile") : null;
        List<String> lines = docx == null ? null : paragraphs(docx);
        if (lines == null) {
            Http.send(ex, 400, null, "a .docx part named docxFile is required");
            return;
        }
        Http.send(ex, 200, "application/pdf", pdf(lines));
    }

    /** The bytes of the multipart part of that name, or null. */
    private static byte[] part(HttpExchange ex, String name) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).replace("\"", "");
        List<String> parts = Http.parts(ex.getRequestBody().readAllBytes(), type, name);
        return parts.isEmpty() ? null : parts.get(0).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The text of each paragraph of word/document.xml, or null when the bytes are no .docx. */
    private static List<String> paragraphs(byte[] docx) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(docx))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("word/document.xml")) {
                    List<String> lines = new ArrayList<>();
                    Matcher p = PARAGRAPH.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    while (p.find()) {
                        StringBuilder line = new StringBuilder();
                        for (Matcher t = TEXT.matcher(p.group()); t.find(); ) {
                            // Only &lt;, &gt; and &amp; are decoded, so &quot;, &apos; and numeric
                            // character references stay as written, unlike an XML parser.
                            line.append(t.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
                        }
                        lines.add(line.toString());
                    }
                    return lines;
                }
            }
        }
        return null;
    }

    /** An A4 page (595 x 842 pt) whose content is one image of the lines. */
    private static byte[] pdf(List<String> lines) throws IOException {
        int w = 1190, h = 1684;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
        int y = 100;
        for (String line : lines) {
            g.drawString(line, 100, y);
            y += 44;
        }
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        String content = "q 595 0 0 842 0 0 cm /Im0 Do Q";
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</XObject<</Im0 4 0 R>>>>/Contents 5 0 R>>",
                null,
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream"};
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
            if (objects[i] == null) {
                out.write(("<</Type/XObject/Subtype/Image/Width " + w + "/Height " + h + "/ColorSpace/DeviceRGB/BitsPerComponent 8"
                        + "/Filter/DCTDecode/Length " + jpeg.size() + ">>\nstream\n").getBytes(StandardCharsets.ISO_8859_1));
                jpeg.writeTo(out);
                out.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                out.write(objects[i].getBytes(StandardCharsets.ISO_8859_1));
            }
            out.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
