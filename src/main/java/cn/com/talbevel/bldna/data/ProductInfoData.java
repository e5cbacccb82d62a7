package cn.com.talbevel.bldna.data;

import java.util.List;

/**
 * The productinfo of a product detail reply: its illustrated introduction pages.
 */
public class ProductInfoData {
    private List<Introduction> introduction;

    public List<Introduction> getIntroduction() {
        return introduction;
    }

    public static class Introduction {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
