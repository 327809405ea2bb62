package tech.lorvaro.utils.aioclient;

import java.nio.charset.Charset;

/**
 * Decodes any frame as text, so it belongs last among the decoders.
 */
public class StringDecoder extends AbstractDecoder<String> {
    private final Charset charset;

    public StringDecoder(Charset charset) {
        this.charset = charset;
    }

    @Override
    public String decode(byte[] byteBuffer) {
        return new String(byteBuffer, charset);
    }
}
