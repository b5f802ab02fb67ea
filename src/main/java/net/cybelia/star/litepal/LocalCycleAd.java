package net.cybelia.star.litepal;

import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.bmob.CycleAd;

import org.litepal.crud.DataSupport;

/**
 * Local LitePal copy of a CycleAd. The order is kept as orderIndex, since order is an SQL word;
 * the image is kept as its URL.
 */
public class LocalCycleAd extends DataSupport {

    private String title;
    private String description;
    private String image;
    private String url;
    private int orderIndex;

    /**
     * LitePal needs a no-argument constructor to create instances from query results.
     */
    public LocalCycleAd() {

    }

    /**
     * With a null ad every field stays null and orderIndex 0.
     */
    public LocalCycleAd(CycleAd ad) {
        if (ad != null) {
            this.title = ad.getTitle();
            this.description = ad.getDescription();
            if (ad.getImage() != null) {
                this.image = ad.getImage().getUrl();
            }
            this.url = ad.getUrl();
            this.orderIndex = ad.getOrder();
        }
    }

    public CycleAdData toCycleAdData() {
        return new CycleAdData(image, title, description, url);
    }

}
