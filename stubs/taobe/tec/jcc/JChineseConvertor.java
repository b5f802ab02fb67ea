// One-class stand-in for the JChineseConvertor library: hands simplified-to-traditional
// conversion on to the served opencc4j.
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {

    private static final JChineseConvertor INSTANCE = new JChineseConvertor();

    /** Declares IOException as its callers expect (opencc4j loads its dictionaries itself). */
    public static JChineseConvertor getInstance() throws IOException {
        return INSTANCE;
    }

    public String s2t(String source) {
        return ZhConverterUtil.toTraditional(source);
    }
}
