package com.gardavex.utils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 得到不带后缀的文件名
     *
     * @param filename 文件名
     * @return 不带后缀的文件名
     */

    public static String getFileName(String filename) {
        int start = filename.lastIndexOf('/') + 1;
        int end = filename.lastIndexOf('.');
        if (end < start)
            return filename.substring(start);
        else
            return filename.substring(start, end);
    }

    /**
     * 把1KB或者1MB格式的字符串转换成字节数.
     */
    public static long parseKbOrMbToLong(String szpacesize) {
        long spacesize = 0;// 字节数默认
        try {


            if (szpacesize != null) {


                try {
                    spacesize = Long.parseLong(szpacesize);

                    return spacesize;
                } catch (NumberFormatException ex) {
                }


                String szvalue = "";

                String szprefix = "";

                int len = szpacesize.length();
                for (int i = 0; i < len; i++) {

                    char ca = szpacesize.charAt(i);


                    if (Character.isDigit(ca) || ca == '.') {
                        szvalue += ca;


                    } else {

                        szprefix += ca;
                    }
                }


                if (szvalue.equals(""))
                    szvalue = "0";


                final float lvalue = Float.parseFloat(szvalue);

                float tempSize = lvalue;

                if (szprefix.equalsIgnoreCase("KB")
                        || szprefix.equalsIgnoreCase("K"))
                    tempSize = lvalue * 1024;
                else if (szprefix.equalsIgnoreCase("MB")
                        || szprefix.equalsIgnoreCase("M"))
                    tempSize = lvalue * 1048576;


                spacesize = (long) tempSize;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return spacesize;
    }


    public static String parseUnicode(String data) {// 解析Unicode
        String regex = "&#[0-9]+;";

        Pattern pt = Pattern.compile(regex);
        Matcher match = pt.matcher(data);
        StringBuffer sb = new StringBuffer();

        while (match.find()) {
            // 去掉开头的&#和结尾的;，把数字转换成字符
            String stemp = data.substring(match.start() + 2, match.end() - 1);
            int value = 0;
            try {
                value = Integer.valueOf(stemp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                continue;
            }
            match.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) value)));
        }
        match.appendTail(sb);
        return sb.toString();
    }

    /**
     * 把字节数转换为B、KB、MB或者GB格式的字符串
     */
    public static String parseLongToKbOrMb(long num, int nrange) {
        float num_float = num;

        int a = 1;

        float range = 1;
        switch (nrange) {
            case 0:
                range = 1;
                break;
            case 1:
                range = 10;
                break;
            case 2:
                range = 100;
                break;
            case 3:
                range = 1000;
                break;
            case 4:
                range = 10000;
                break;
            default:

                break;

        }

        if (num_float < a * 1024) {
            // 小于1KB ,用1B显示
            return Math.round(num_float * range) / range + "B";
        }
        a = 1024;
        num_float = num_float / a;
        // 大于等于1K小于1024KB返回KB
        if (num_float < a) {
            return Math.round(num_float * range) / range + "KB";
        }
        num_float = num_float / a;
        // 大于等于1024KB 小于1024MB
        if (num_float < a) {
            return Math.round(num_float * range) / range + "MB";
        } else {
            float result4 = num_float / a;
            // 大于1024MB
            return Math.round(result4 * range) / range + "GB";
        }
    }

    /**
     * Calculate the size with the suffix
     * <p>
     * 计算大小，带有B K M G等后缀
     *
     * @param size::文件大小，单位为Bytes
     */
    public static String formatSizeForInt(long size) {
        String suffix = "B";
        if (size >= 1024) {
            suffix = "K";
            size = size / 1024;
            if (size >= 1024) {
                suffix = "M";
                size = size / 1024;
                if (size >= 1024) {
                    suffix = "G";
                    size = size / 1024;
                }
            }
        }
        return String.valueOf(size) + suffix;
    }

    /**
     * Calculate the size with the suffix
     * <p>
     * 计算大小，带有B KB MB后缀
     *
     * @param size::文件大小，单位为Bytes
     */
    public static String formatSize(long size) {
        double value = size;
        String suffix = " B";
        if (value >= 1024) {
            suffix = " KB";
            value = value / 1024;
            if (value >= 1024) {
                suffix = " MB";
                value = value / 1024;
            }
        }

        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setGroupingSize(2);

        String result = formatter.format(value);
        return result + suffix;
    }

    public static String formatSize(float size) {
        String suffix = " B";
        if (size >= 1024) {
            suffix = " KB";
            size = size / 1024;
            if (size >= 1024) {
                suffix = " MB";
                size = size / 1024;
            }
        }

        DecimalFormat formatter = new DecimalFormat("0.0");
        formatter.setGroupingSize(2);

        String result = formatter.format(size);
        if (suffix != null) {
            result += suffix;
        }
        return result;
    }

    public static String formatFileSize(long number) {
        float result = number;
        String suffix = " B";
        if (result > 900) {
            suffix = " KB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = " MB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = " GB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = " TB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = " PB";
            result = result / 1024;
        }
        String value;
        if (result < 100) {
            value = String.format("%.1f", result);
            value = value + suffix;
        } else {
            value = String.format("%.0f", result);
            value = value + suffix;
        }
        return value;
    }

    /***
     * 字节换算
     * @param file 字节数
     * @return 格式化后的大小字符串
     */
    public static String countInfo(long file) {
        String total = null;
        if (file >= 1024 * 1024 * 1024) {// 如果当前Byte的值大于等于1G
            // 将其转换成G
            double f = file >> 20;
            f = (float) f / 1024;
            // 保留小数点后一位，多余部分舍去
            int v = (int) (f * 10);
            f = v / 10.0;
            total = String.valueOf(f) + "G";
        } else if (file >= 1024 * 1024) {// 大于等于1MB，将其转换成M并且保留小数点后一位
            double f = file >> 10;
            f = (float) f / 1024;
            int v = (int) (f * 10);
            f = v / 10.0;
            total = String.valueOf(f) + "M";
        } else if (file >= 1024) {// 大于等于1KB
            total = String.valueOf((file >> 10)) + "K";
        } else {
            total = String.valueOf((file >> 0)) + "B";
        }
        return total;
    }

    /**
     * 截取字符串。
     *
     * @param str         被操作的String。
     * @param targetCount 截取的长度，按字符个数计算。
     * @return 截取的结果，超长时以省略号“..”结尾。
     */
    public static String subContentStringOrialBytes(String str, int targetCount) {
        return subContentStringOrialBytes(str, targetCount, "..");
    }

    public static String subContentStringOrialBytes(String str, int targetCount, String more) {
        if (str == null) {
            str = "";
        } else if (str.length() > targetCount) {
            StringBuffer restr = new StringBuffer();

            char[] tempchar = str.toCharArray();
            for (int i = 0; i < targetCount - more.length(); i++) {
                restr.append(tempchar[i]);
            }
            restr.append(more);
            str = restr.toString();
        }
        return str;
    }

    public static String nullToString(String str) {
        if (str == null || str.trim().equals("")) {
            return "";
        } else {
            return str;
        }
    }

    public static int stringToInt(String str) {
        int n = 0;
        try {
            if (!nullToString(str).equals("")) {
                n = Integer.parseInt(str);
            }
        } catch (Exception ex) {
        }
        return n;
    }

    public static long stringToLong(String str) {
        long n = 0l;
        try {
            if (!nullToString(str).equals("")) {
                n = Long.parseLong(str);
            }
        } catch (Exception ex) {
        }
        return n;
    }

    public static float stringToFloat(String str) {
        float n = 0.0f;
        try {
            if (!nullToString(str).equals("")) {
                n = Float.parseFloat(str);
            }
        } catch (Exception ex) {
        }
        return n;
    }

    public static String getSplitString(String str, int n) {
        String tempStr = "";
        if (str == null || str.equals("")) {
        } else {
            int len = str.length();
            if (len > n) {
                // 仅取出相应的n个字符
                tempStr = str.substring(0, n);
            } else {
                tempStr = str;
            }
        }
        return tempStr;
    }

    public static String limitStr(String str, int n) {
        if (str == null) {
            str = " ";
        } else if (str.length() > n) {
            str = str.substring(0, n) + " ..";
        }
        return str;
    }

    public static String limitStr2(String str, int n) {
        if (str == null) {
            str = "";
        } else if (str.length() > n) {
            str = str.substring(0, n) + "...";
        }
        return str;
    }

    /**
     * 检查URL是否为空
     *
     * @param url 被检查的URL
     * @return 如果URL为null或者只包含空白，返回true
     */
    public static boolean isNullOrEmpty(String url) {
        return url == null || "".equals(url.trim());
    }

    /**
     * 转换数组内容为十六进制的字符串.
     *
     * @param bytes 字节数组.
     * @return 十六进制字符串.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexstr
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexstr) {
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;
        for (int i = 0; i < b.length; i++) {
            char c0 = hexstr.charAt(j++);
            char c1 = hexstr.charAt(j++);
            b[i] = (byte) ((parse(c0) << 4) | parse(c1));
        }
        return b;
    }

    private static int parse(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    public static String stringToJson(String s) {

        if (s != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\f':
                        sb.append("\\f");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    default:
                        if (ch >= '\u0000' && ch <= '\u001F') {
                            String ss = Integer.toHexString(ch);
                            sb.append("\\u");
                            for (int k = 0; k < 4 - ss.length(); k++) {
                                sb.append('0');
                            }
                            sb.append(ss.toUpperCase());
                        } else {
                            sb.append(ch);
                        }
                }
            }
            return sb.toString();
        }
        return "";
    }

    public static String makeHtmlColorStr(String str, String color) {
        StringBuffer sb = new StringBuffer();
        sb.append("<font color=\"");
        sb.append(color);
        sb.append("\">");
        sb.append(str);
        sb.append("</font>");

        return sb.toString();
    }
}
