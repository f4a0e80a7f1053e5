package ctrip.android.view.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Stand-in for the platform's SVG image view: an ImageView that shows a raw SVG resource,
 * rendered with androidsvg into a bitmap of the document's size. A resource that is no SVG leaves
 * the view empty.
 */
public class SVGImageView extends ImageView {
    private static final String SAX_FACTORY = "javax.xml.parsers.SAXParserFactory";

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgSrc(int rawRes, Context context) {
        String factory = System.getProperty(SAX_FACTORY);
        System.setProperty(SAX_FACTORY, NamespaceAwareSAXParserFactory.class.getName());
        try {
            SVG svg = SVG.getFromResource(context, rawRes);
            float density = context.getResources().getDisplayMetrics().density;
            int width = Math.max(1, Math.round(svg.getDocumentWidth() * density));
            int height = Math.max(1, Math.round(svg.getDocumentHeight() * density));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(density, density);
            svg.renderToCanvas(canvas);
            setImageBitmap(bitmap);
        } catch (SVGParseException e) {
            setImageDrawable(null);
        } catch (RuntimeException e) {
            setImageDrawable(null);
        } finally {
            if (factory != null) {
                System.setProperty(SAX_FACTORY, factory);
            } else {
                System.clearProperty(SAX_FACTORY);
            }
        }
    }

    /**
     * androidsvg reads element names as a namespace-aware SAX parser gives them, as Android's
     * parser does; a JVM's default parser (Robolectric) is not namespace-aware, so it is asked for
     * one that is. On a device the property is not read.
     */
    public static class NamespaceAwareSAXParserFactory extends SAXParserFactory {
        private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

        public NamespaceAwareSAXParserFactory() {
            factory.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return factory.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            factory.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return factory.getFeature(name);
        }
    }
}
