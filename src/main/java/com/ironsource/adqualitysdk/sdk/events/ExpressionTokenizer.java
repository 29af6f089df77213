package com.ironsource.adqualitysdk.sdk.events;

import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExpressionTokenizer {
    public static final String TRUE_LITERAL;
    public static final String FALSE_LITERAL;
    public static final Pattern WORD_PATTERN;
    public static final Pattern DOUBLE_QUOTED_PATTERN;
    public static final Pattern SINGLE_QUOTED_PATTERN;
    public static final Pattern NAME_PATTERN;
    public static final Pattern OPERATOR_PATTERN;
    public static final Pattern NUMBER_PATTERN;
    public static final Pattern PUNCTUATION_PATTERN;
    public static final Pattern SYMBOL_PATTERN;
    public static final List KEYWORDS;

    static {
        // return value is discarded
        StringFog.decrypt("G8CIgt0=\n", "V6Xw568oS7I=\n");
        TRUE_LITERAL = StringFog.decrypt("VEUoxA==\n", "IDddoVsQFb0=\n");
        FALSE_LITERAL = StringFog.decrypt("45ls68k=\n", "hfgAmKw0eZ8=\n");
        WORD_PATTERN = Pattern.compile(StringFog.decrypt("lymqftg7hbjtLZYIw1fSo+Qo+36bXve/4w==\n", "yXLLU6J6qOI=\n"));
        DOUBLE_QUOTED_PATTERN = Pattern.compile(StringFog.decrypt("VJ+U/NAntaB25uLht1LDoA==\n", "Cr28w+p76YI=\n"));
        SINGLE_QUOTED_PATTERN = Pattern.compile(StringFog.decrypt("WG2mi9WEvER6EdCTsvHKRA==\n", "BkqOtO/Y4GM=\n"));
        NAME_PATTERN = Pattern.compile(StringFog.decrypt("PoPDMJmUSV5Og8MwmZRJ\n", "YNjzHaDJYgI=\n"));
        OPERATOR_PATTERN = Pattern.compile(StringFog.decrypt("rGK70z7i5w==\n", "8jmL/ge/zFs=\n"));
        NUMBER_PATTERN = Pattern.compile(StringFog.decrypt("0IPgIoWcMTaqh9xUnvBmLaOCsSLG+UNC0/LdIZyxfR/98L4uo/U1\n", "jtiBD//dHGw=\n"));
        PUNCTUATION_PATTERN = Pattern.compile(StringFog.decrypt("+Ydd\n", "p6F7+ds7OVw=\n"));
        SYMBOL_PATTERN = Pattern.compile(StringFog.decrypt("UMnGmio=\n", "DpW6xlbtepU=\n"));
        KEYWORDS = Arrays.asList(StringFog.decrypt("MwU=\n", "WmPwyBcRr8c=\n"), StringFog.decrypt("rFgJAg==\n", "yTR6Z9Y2BF4=\n"), StringFog.decrypt("Uq10lQ==\n", "PNgY+ZeW2oE=\n"), StringFog.decrypt("5Cb96Z+e\n", "lkOJnO3w5Dw=\n"), StringFog.decrypt("9BaWjrY=\n", "h2Pm68TNzmU=\n"), StringFog.decrypt("nV0j\n", "6S9a5g5ezT8=\n"), StringFog.decrypt("yTrdzKE=\n", "qlupr8lmV+c=\n"));
    }

    public static ArrayList tokenize(String tag, String expression, String command) {
        ArrayList<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < command.length()) {
            char nextChar = i + 1 < command.length() ? command.charAt(i + 1) : '\u0000';
            char current = command.charAt(i);
            switch (current) {
                case '\'': {
                    String quoted = matchAt(SINGLE_QUOTED_PATTERN, command, i);
                    if (quoted == null) {
                        AdQualityLog.logErrorInternal(StringFog.decrypt("B7NUvVFY\n", "S9Ys2CN3Vko=\n") + tag, StringFog.decrypt("rKhINiHYt++bqVM3NNi0+puzVD5zmbOumbVJMCeRqODJ\n", "6do6WVP4x44=\n") + i + StringFog.decrypt("KUtvDw==\n", "CSIBL9Iai+M=\n") + expression, null, null);
                        i += 1;
                    } else {
                        String data = quoted.substring(1, quoted.length() - 1);
                        if (data.length() == 1) {
                            // a single character literal becomes its character code
                            tokens.add(new Token(TokenType.INTEGER, String.valueOf((int) data.charAt(0))));
                        } else {
                            tokens.add(new Token(TokenType.STRING, data));
                        }
                        i += data.length() + 2;
                    }
                    break;
                }
                case '(':
                case ')':
                case '*':
                case ',':
                case '.':
                case ':':
                case ';':
                case '?':
                    tokens.add(new Token(TokenType.SYMBOL, "" + current));
                    i += 1;
                    break;
                case '+':
                    if (nextChar == '+') {
                        tokens.add(new Token(TokenType.SYMBOL, StringFog.decrypt("9AE=\n", "3ypIW2Yo5rw=\n")));
                        i += 2;
                    } else {
                        tokens.add(new Token(TokenType.SYMBOL, "" + current));
                        i += 1;
                    }
                    break;
                case '-':
                    if (nextChar != '-') {
                        tokens.add(new Token(TokenType.SYMBOL, "" + current));
                        i += 1;
                    } else {
                        tokens.add(new Token(TokenType.SYMBOL, StringFog.decrypt("/QQ=\n", "0CkLndvOvJg=\n")));
                        i += 2;
                    }
                    break;
                case '%':
                case '[':
                case ']':
                case '{':
                case '}':
                    tokens.add(new Token(TokenType.SYMBOL, "" + current));
                    i += 1;
                    break;
                case '/':
                    tokens.add(new Token(TokenType.SYMBOL, "" + current));
                    i += 1;
                    break;
                case '!':
                case '<':
                case '=':
                case '>':
                    if (nextChar != '=') {
                        tokens.add(new Token(TokenType.SYMBOL, "" + current));
                        i += 1;
                    } else {
                        tokens.add(new Token(TokenType.SYMBOL, "" + current + StringFog.decrypt("1g==\n", "6+NunBBEbt8=\n")));
                        i += 2;
                    }
                    break;
                case '\"': {
                    String quoted = matchAt(DOUBLE_QUOTED_PATTERN, command, i);
                    if (quoted == null) {
                        AdQualityLog.logErrorInternal(StringFog.decrypt("K3oCTfwT\n", "Zx96KI48xcA=\n") + tag, StringFog.decrypt("BmIPvS3VYMQxYxS8ONVj0TF5E7V/lGSFM38Ouyucf8tj\n", "QxB90l/1EKU=\n") + i + StringFog.decrypt("OJ4ocQ==\n", "GPdGUSVrWtE=\n") + expression, null, null);
                        i += 1;
                    } else {
                        String data = quoted.substring(1, quoted.length() - 1);
                        tokens.add(new Token(TokenType.STRING, data));
                        i += data.length() + 2;
                    }
                    break;
                }
                default:
                    if (Character.isWhitespace(command.charAt(i))) {
                        i += 1;
                    } else {
                        TokenType type = TokenType.NUMBER;
                        String tokenValue = matchAt(NUMBER_PATTERN, command, i);
                        if (TextUtils.isEmpty(tokenValue)) {
                            type = TokenType.WORD;
                            tokenValue = matchAt(WORD_PATTERN, command, i);
                            if (!TextUtils.isEmpty(tokenValue)) {
                                if (tokenValue.equals(TRUE_LITERAL) || tokenValue.equals(FALSE_LITERAL)) {
                                    type = TokenType.BOOLEAN;
                                } else if (KEYWORDS.contains(tokenValue)) {
                                    type = TokenType.KEYWORD;
                                }
                            }
                        }
                        if (TextUtils.isEmpty(tokenValue)) {
                            type = TokenType.NAME;
                            tokenValue = matchAt(NAME_PATTERN, command, i);
                        }
                        if (TextUtils.isEmpty(tokenValue)) {
                            type = TokenType.SYMBOL;
                            tokenValue = matchAt(OPERATOR_PATTERN, command, i);
                        }
                        if (TextUtils.isEmpty(tokenValue)) {
                            type = TokenType.SYMBOL;
                            tokenValue = matchAt(SYMBOL_PATTERN, command, i);
                        }
                        if (TextUtils.isEmpty(tokenValue)) {
                            type = TokenType.SYMBOL;
                            tokenValue = matchAt(PUNCTUATION_PATTERN, command, i);
                        }
                        if (!TextUtils.isEmpty(tokenValue)) {
                            tokens.add(new Token(type, tokenValue));
                            i += tokenValue.length();
                        } else {
                            AdQualityLog.logErrorInternal(StringFog.decrypt("sG7bvvAV\n", "/Auj24I6Wv4=\n") + tag, StringFog.decrypt("/BNO1Kq2XgfAB1nV6bpRCNtd\n", "qX08scnZOWk=\n") + command.charAt(i) + StringFog.decrypt("IWfEGizuYe11b99UfA==\n", "AQawOlyBEoQ=\n") + i + StringFog.decrypt("lfgjPg==\n", "tZFNHteaReM=\n") + expression, null, null);
                            i += 1;
                        }
                    }
                    break;
            }
        }
        return tokens;
    }

    public static String matchAt(Pattern pattern, String command, int offset) {
        Matcher matcher = pattern.matcher(command);
        matcher.region(offset, command.length());
        if (matcher.find()) {
            return command.substring(matcher.start(), matcher.end());
        }
        return null;
    }
}
