/*
 * Validates and normalizes device IDs made of a letter section, a digit section and a third
 * section. getFormatedDevId rewrites raw bytes into dash-separated uppercase sections. isValid
 * checks that the result has three sections of 4, 6 and 5 characters, and isSupported also
 * requires one of the given prefixes.
 */
package com.util;

/***
 * 设备标识
 */
public class DeviceIdentification
{

    /***
     * did
     */
    public static class DID
    {
        public static final String PREFIX_CGSF = "CGSF";                        //did前缀
        public static final String PREFIX_AHAD = "AHAD";                        //did前缀
        public static final String PREFIX_CGAG = "CGAG";                        //did前缀
        public static final String PREFIX_CGAU = "CGAU";                        //did前缀
        /**
         * Minimum raw length, checked before formatting. It equals the sum of the three section
         * lengths, so input with or without dashes can pass.
         */
        public static final int LENGTH = 15;                                    //did长度
        public static final int LENGTH_SECTION_1 = 4;                           //字母段长度
        public static final int LENGTH_SECTION_2 = 6;                           //数字段长度
        public static final int LENGTH_SECTION_3 = 5;                           //第三段长度

        public static final int LENGTH_SECTIONS = 3;                            //段数

        /***
         * did是否有效
         *
         * @param did
         * @return
         */
        public static boolean isValid(String did)
        {
            //为空判断
            if (did == null)
            {
                return false;
            }
            //长度判断
            if (did.length() < LENGTH)
            {
                return false;
            }
            // Validation runs on the formatted form, so "cgsf123456abcde" becomes
            // "CGSF-123456-ABCDE" and passes. A leading digit produces a leading dash and thus an
            // empty first section, which fails.
            did = getFormatedDevId(did.getBytes());
            //段落判断
            String[] sections = did.split("-");

            if (sections == null)
            {
                return false;
            }

            if (sections.length != LENGTH_SECTIONS)
            {
                return false;
            }

            if (sections[0].length() != LENGTH_SECTION_1)
            {
                return false;
            }

            if (sections[1].length() != LENGTH_SECTION_2)
            {
                return false;
            }

            return sections[2].length() == LENGTH_SECTION_3;
        }

        /***
         * did是否支持
         *
         * @param did
         * @param prefixs
         * @return
         */
        public static boolean isSupported(String did, String[] prefixs)
        {
            if (!isValid(did))
            {
                return false;
            }
            // Matching against the formatted, uppercased form lets lowercase input match uppercase
            // prefixes; prefixs must be non-null.
            did = getFormatedDevId(did.getBytes());

            for (String prefix : prefixs)
            {
                if (did.startsWith(prefix))
                {
                    return true;
                }
            }
            return false;
        }

        /***
         * 获取格式化did
         *
         * @param data
         * @return
         */
        public static String getFormatedDevId(byte data[])
        {
            if (data == null)
                return "";
            StringBuffer sb = new StringBuffer("");
            // last_numb is true at the start and after letters. A dash is inserted whenever the
            // kind switches between letter and digit, so "ab12cd" becomes "AB-12-CD".
            boolean last_numb = true;
            // Stops at the end of the array or at the first zero byte, so NUL-terminated buffers
            // work.
            for (int i = 0; (i < data.length) && (data[i] != (byte) 0); i++)
            {
                if ((data[i] >= (byte) '0') && (data[i] <= (byte) '9'))
                {
                    if (last_numb == true)
                    {
                        sb.append('-');
                        last_numb = false;
                    }
                    sb.append((char) data[i]);
                }
                else if ((data[i] >= (byte) 'a') && (data[i] <= (byte) 'z'))
                {
                    if (last_numb == false)
                    {
                        sb.append('-');
                        last_numb = true;
                    }
                    sb.append((char) (data[i] - (byte) 'a' + (byte) 'A'));
                }
                else if ((data[i] >= (byte) 'A') && (data[i] <= (byte) 'Z'))
                {
                    if (last_numb == false)
                    {
                        sb.append('-');
                        last_numb = true;
                    }
                    sb.append((char) data[i]);
                }
                else if (data[i] != (byte) '-')
                {
                    // Existing dashes are skipped because the loop inserts its own. Any other
                    // byte, including non-ASCII ones, ends parsing and the rest is ignored.
                    break;
                }
            }
            return sb.toString();
        }
    }
}
