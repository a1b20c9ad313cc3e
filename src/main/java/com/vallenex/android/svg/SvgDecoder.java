/*
 * A Glide decoder that parses an SVG stream with AndroidSVG and wraps the result as a resource. It
 * forces the document width and height to the requested target size when one is given.
 */
package com.vallenex.android.svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            // Integer.MIN_VALUE is Glide's original-size marker, so in that case the document's
            // own width or height is kept.
            if (width != Integer.MIN_VALUE) {
                svg.setDocumentWidth(width);
            }
            if (height !=  Integer.MIN_VALUE) {
                svg.setDocumentHeight(height);
            }

            // Registers SvgFileResolver with AndroidSVG's static registry, so external images and
            // fonts are looked up through it.
            SVG.registerExternalFileResolver(new SvgFileResolver());
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        // Every stream is accepted; parse failures surface in decode
        return true;
    }
}
