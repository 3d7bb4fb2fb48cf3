/*
 * Describes one tradable product: its code, quote and chart identifiers, names in three languages,
 * a link, home-page and default flags, a weight, a calculation type and symbol, and a viewability
 * flag. showName picks among the three names using the current language code from LocaleUtils.
 * update replaces the descriptive fields but keeps the code, the weight and the display flags. The
 * two value constructors differ only in whether isViewable is filled.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

import net.lannevio.copymaster.helpers.LocaleUtils;

public class Product implements Serializable {
    /**
     * Serialization checks this value when it reads stored Product objects, so changing it makes
     * previously serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private String quoteName;
    private String name;
    private String nameEn;
    private String nameTc;
    private String chartCode;
    private String url;
    private Boolean isShowHome;
    private Integer isDefault;
    private Long weight;
    private Integer calType;
    private String calSymbol;
    /**
     * Null unless set through the thirteen-argument constructor or a setter; getViewable and
     * getIsViewable both return it, and setViewable and setIsViewable both write it.
     */
    private Boolean isViewable;


    public Product() {

    }

    public String getCalSymbol() {
        return calSymbol;
    }

    public Integer getCalType() {
        return calType;
    }

    public String getChartCode() {
        return chartCode;
    }

    public String getCode() {
        return code;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public Boolean getIsShowHome() {
        return isShowHome;
    }

    public Boolean getIsViewable() {
        return isViewable;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameTc() {
        return nameTc;
    }

    public String getQuoteName() {
        return quoteName;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getViewable() {
        return isViewable;
    }

    public Long getWeight() {
        return weight;
    }

    public void setCalSymbol(String calSymbol) {
        this.calSymbol = calSymbol;
    }

    public void setCalType(Integer calType) {
        this.calType = calType;
    }

    public void setChartCode(String chartCode) {
        this.chartCode = chartCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsShowHome(Boolean showHome) {
        isShowHome = showHome;
    }

    public void setIsViewable(Boolean viewable) {
        isViewable = viewable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public void setQuoteName(String quoteName) {
        this.quoteName = quoteName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewable(Boolean viewable) {
        isViewable = viewable;
    }

    public void setWeight(Long weight) {
        this.weight = weight;
    }

    /**
     * Fetches the language code up to three times and matches it exactly: "sc" gives name, "tc"
     * gives nameTc, "en" gives nameEn, and any other code, such as "fr", falls back to name. The
     * chosen field is returned as stored, so it is null if it was never set.
     */
    public String showName() {

        if (LocaleUtils.getLanguageCode().equals("sc"))
            return this.name;
        else if (LocaleUtils.getLanguageCode().equals("tc"))
            return this.nameTc;
        else if (LocaleUtils.getLanguageCode().equals("en"))
            return this.nameEn;
        else
            return this.name;
    }

    /**
     * Overwrites nine fields, null values included, while code, isShowHome, weight and isViewable
     * keep their current values, so an existing product keeps its code and weight across updates.
     */
    public void update(String quoteName, String name, String nameEn, String nameTc, String chartCode, String url, Integer isDefault, Integer calType, String calSymbol) {
        this.quoteName = quoteName;
        this.name = name;
        this.nameEn = nameEn;
        this.nameTc = nameTc;
        this.chartCode = chartCode;
        this.url = url;
        this.isDefault = isDefault;
        this.calType = calType;
        this.calSymbol = calSymbol;
    }

    /**
     * Twelve-argument form: isViewable stays null, so getIsViewable and getViewable return null
     * for products built here.
     */
    public Product(String code, String quoteName, String name, String nameEn, String nameTc, String chartCode, String url, Boolean isShowHome, Integer isDefault, Long weight, Integer calType, String calSymbol) {
        this.code = code;
        this.quoteName = quoteName;
        this.name = name;
        this.nameEn = nameEn;
        this.nameTc = nameTc;
        this.chartCode = chartCode;
        this.url = url;
        this.isShowHome = isShowHome;
        this.isDefault = isDefault;
        this.weight = weight;
        this.calType = calType;
        this.calSymbol = calSymbol;
    }

    public Product(String code, String quoteName, String name, String nameEn, String nameTc, String chartCode, String url, Boolean isShowHome, Integer isDefault, Long weight, Integer calType, String calSymbol, Boolean isViewable) {
        this.code = code;
        this.quoteName = quoteName;
        this.name = name;
        this.nameEn = nameEn;
        this.nameTc = nameTc;
        this.chartCode = chartCode;
        this.url = url;
        this.isShowHome = isShowHome;
        this.isDefault = isDefault;
        this.weight = weight;
        this.calType = calType;
        this.calSymbol = calSymbol;
        this.isViewable = isViewable;
    }

}
