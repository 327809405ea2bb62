/*
 * Base for OBD reply decoders. It strips spaces, carriage returns, prompts and AT, OK and
 * SEARCHING... text, matches the pid byte against getPid, and turns the remaining hex pairs into
 * ints for decodeBody. Parse errors are printed and give null.
 */
package com.torrelio.elm327.decoders;

import tech.lorvaro.utils.aioclient.AbstractDecoder;

public abstract class OBDDecoder<T> extends AbstractDecoder<T> {
    private HeaderController headerController;

    public OBDDecoder(HeaderController headerController) {
        this.headerController = headerController;
    }

    @Override
    public T decode(byte[] byteBuffer) {
        String s = new String(byteBuffer).trim().replaceAll(" |\r|>|OK|AT|SEARCHING\\.\\.\\.", "");
        int pid = getPid();
        // 将响应字符串转为整型数组
        try {
            // Single-line form, with the pid in the first two hex digits, e.g. "430100" gives body
            // {0x01, 0x00}; an odd or empty remainder gives null.
            if (s.length() >= 2 && Integer.parseInt(s.substring(0, 2), 16) == pid) {

                String s1 = s.substring(2);
                if (s1.length() % 2 == 0 && s1.length() != 0) {
                    int[] body = new int[s1.length() / 2];
                    for (int i = 0; i < s1.length(); i += 2) {
                        body[i / 2] = Integer.parseInt(s1.substring(i, i + 2), 16);
                    }
                    return decodeBody(body);
                }

            } else if (s.length() >= 7 && Integer.parseInt(s.substring(5, 7), 16) == pid) {

                // Second form, with the pid at digits 5 and 6: any character followed by a colon,
                // such as 0:, is removed, and an odd remainder throws inside the try and gives
                // null.
                String s1 = s.substring(7).replaceAll(".:", "");
                int[] body = new int[s1.length() / 2];
                for (int i = 0; i < s1.length(); i += 2) {
                    body[i / 2] = Integer.parseInt(s1.substring(i, i + 2), 16);
                }
                return decodeBody(body);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    protected abstract T decodeBody(int[] body);

    protected abstract int getPid();

    public interface HeaderController {
        boolean hasHeader();
    }
}
