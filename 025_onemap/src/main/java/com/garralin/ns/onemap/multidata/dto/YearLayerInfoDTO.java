/*
 * Holds one year's imagery layer for a map frame: how to reach its map service, a credit text and
 * a source text to show with it, and the rendered result. Callers fill the service fields through
 * the setters. getServicejson then packs them into a one-element JSON array each time it is
 * called, so later field changes show up in the next call. The result is kept twice, as a base64
 * string and as a BufferedImage, and nothing in this class converts one into the other.
 */
package com.garralin.ns.onemap.multidata.dto;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能：年度影像信息
 *
 */
public class YearLayerInfoDTO {

    /**
     * Optional header text for the service. getServicejson adds it under the key headers only when
     * it is neither null nor empty, and nothing else in this class reads it.
     */
    private  String headers;
    // 年度
    private String dataYear;
    // 服务地址
    private String serviceUrl;
    // 服务类型
    private String serviceType;
    // 样式
    private String styleId;
    // 服务名称
    private String serviceName;
    /**
     * Starts every instance with the same long fixed string literal, so getDataCreditText returns
     * that default until setDataCreditText replaces it, including with null.
     */
    private   String dataCreditText="iVBORw0KGgoAAAANSUhEUgAAAHkAAAAXCAYAAAAvBOBjAAAAAXNSR0IArs4c6QAAFBhJREFUaEPtWndUVNfW3+feO32YxjAzQATEjjWKolFj10SNkVhj1wRUbDHYRcWGRE1ixYg1aGLBaAxRiRpji7Fg7CU2go0ZwBmYwrR77/nWGSHhGXyAvj/eeuu7a81acM+Zc/bZv11+e59B8P/P/7wG0P/8CUsOmBULgmapwCIA/N985t2JIOxZPSj2bh63pfFUk+M/Iev/PMiWLWEqhnH3ZxBMBICrNx67xkbOsBS9jvJs2w0R4ETYLyb3VkXr4ERgIDSMgbA/WdQB2ArmozMLA7pF1hAcMDu4JRMOm+alpwNX0R4Vjb8SyLY0vY6hUX3LXerc08Cn3rqUTkNJhaEUzyudbPEF9cjCwoo2rmjcvF6tlMml07wY35APeboDquiBGACZNwZ0k0uYFQihOsVu/MTqxNksy28In5i3rarrlco7vTMoF4wKekC+b3Pz72pHGi+87CzmLYbuMiG1GCEI5nh8Zdj+3B7p6eB52fzEfiDsHRkwOaKaIBlj8Ho5vANReI1syMv3qEiPZPxVQEabRmtaDm4rOk5RvuDHAgJxyVqIx5CfV8j3CBlXsWDZiSCungiucgSlctcblvr7UfE5BWxarYl5kwCg0oazux/QXd8NSgIKDxbRoDp2zZ0Ss8l62FzEeqdF+2nGvCvRpT7M25CYCHxllFRmDupUV1Tr4Fz/WwiA4jh8/7vz7qZDVput5awj3DFJM9Ri45U9I0UfGFT0W+fvurq1mWc+Wp6B3f5CGxluEP4MAH5lceF4uLflV0eLuHVFlirK+tf0VwJZLIaQ35N0X9Y0MNHlbfzAxC6vOzlvNsDLrXZ9rDpkeFvxMQ/G655YHVvrjbc9K7MWfXi2NqZ9feG607c8X3RcWJAMAPlVOKRfkBoaj+4krz/lfb+llx94trSe9+xzIk9EiFB7LEGztsUiY/TDh1BVxVEhGqh7a2XQGQENipwCNrPLwrxRI8ZB3rhqWhmRjzPTvDKQGrT+uPWHTzY6AgFAfHK+dlhUTWFswk5zp2UZrlMA/zAuKsQAdb+frEuoF0xH0xQiTgM8Bm+hg781bpN56HfnPNdeNfq8Cshkf/WbIUzTH2f5Jwco6MgXlX8nl93QIN7nfc6XAEO1qS1oeGRuwFmaArHLCz9OWfX0g9SL4C2ZT6VPVvd/P1L87bHr7sR3lpiXA0BxFUCWpo5RRw9tI06lEBLNS7cOSP7efgAA3FE1JcF7pyjSWyaY+jwqgKdVWNM31V8CwbP6KnpzPFDrjxbfuG9ir5k36zvLxfTa58DgPI4DTcxXlubfnnGZCMjnlwQkNqomiA2d8LSFyQI3ywGZ4BAcoILwW8sDNzI0SHf9Vrzq9B3Pw4wsr6nQzj4CAJIiqhp5fDK/Ksg0ALyxN14zvGcz8fwSRfEeFhc9KmB/Hb/FtvLna67TAOWGYjKd0gih3p0Uw16FlKoNgPGy/bZGs3fZb5RYK7VjguaDPi3FuzOvOsf2+syyafduwN3s+kihEMXyPHqwbFjuksSXH5rJSdEvC1LRnxAqfeGO58PWiQW7iZJCtRB4ZpFhb4dFRX3vPHY+qSrIAKAEAOKhxN2Kz69ShdXSSHfTFOjyrVyWUkqFYx68A1Zaog5ecuUAgORCckBSnUB6gG60sZXLBQ9f4pH0qhHqt4a+Ld4+7ZvC6bt/c947PV83MafAe/j2QzYzhLVZ+r8iCXtVkIluBH1biFumTVAfWP2TY1ZGljvn2iN3cZHD53G5AECs72XMkGoQCnXOLwq8wNBIRkjG5G3mjimZrjMl1krt/lTTr3ekeMfVHM/UYH8mSyFFkxmEuiMEApbDeaO32RpuO2zPKwUJJwKF/s6xkvTJmrjawYKoGjqq82933VMemMQ7Y1OfOhGANis5YOm4jfY55+45H78IMsbPDR+hl5ZaZBy1bw9U+mDDJKWUWsJh4M7d9W5eech+fOck9TceLza/CHKQim5ZO94Y7XCAsTzDOpioUehEVIxMSnfwEyGpUoJ0QgbVeu6I2A0YbiCEzjk59qAT0GnDsMqXV68DMvX1ONX7A1pJdw7/qrDPgfPFf24aq2nVpq6ogVzEn1WMMu38NzUpNbi9pMWWWDUB9Tl7Y+GJsRB/YFCh1hzG8vP3PLlt64k3cDyYKISVl7LZnTvPFJ9IGqRYXejg/qgzMW+wzQ13iVEkJgIVHxaUYGXZn4M/zvsVAIQAELExVtl16NuyRSyPLQwDXkcxTqr9sXHbsjj10IhgujBqdsHOsiHwl8Qwccsa7jU8Rsj41PlpjZeXWig/NXCQQABJIgbUC/ba49dk2m7+nqyfERpA9+R57LS7YJ9cAlniwbnrzycHLA5S0JF1phr7lYJc1pjs24K6CCi8HiEUxvPg9oU6BCIvh205BewpkQBJ9Er6TSGD1GQM8+iBxwPT/UY92VOZSPQ6INM5KfovA1X0eLOdO6KSUP4UjZoS0LwsNrZZkNvo0r3yyRIpFYa9rfvyDX8mrqyQPI8tFEIqAjvHg5WmQFlgYy8u3ONYsfW0I/uXhIBBTasLxm762T5x7CYrOSDJebhFXfA/MiPwVHYel95kWt7i7LUBGqWUXiETUn29HLaaCrnfA9V0VNZ977q3EwuW+ysg9Mx8XVynyXlxj//mDdS1LwJG1jEINhKl3HzMDm887V9LrbyvAmqp/AQTM866PuvSTPTT8RueHzo2EI45eduT0rKmsIdMjCJ8rJvHLopCIgzYE73E3GjBEMX4WgamX/C43MgSkJEtTb+Q56lnyhG5a9Lj1f3fDBWMCPFnOiVnWOMUEkYyupMkiUJIePWhd3urOfmbW1QXyef09+vYupZgsFiI9F6WvzdwpbFxxsWKuUqVQLZtDewjFEA9J4vOUoA7iQRoKgIg+RlYDhzGQu7CPRN75csfbccPXfZcf5EsFG1UaCiBvAtDwySaglZlAcYYOJuT/1MhpWqUfW918rcXpFvju7wpFHZrKN2Tncf91HK2aabFAaQRQYgaypihbde1ofDwqVueZL0SXa8dxKxDCGlcXpy3bJ9tTkSYMOjgZeftbced2QBwV6UCRdZ8/drlBxwjv/o75Iu7NxG1TZugTgFAeNYOy6jUo3+lD18E3xSrbj2knfh4tpH/OlRPDdx/wb38gyjx3FJ5HxV4f1FKmRCaAgGigCp2Y2PYaOPwE4u0H70ZJojrmlxY++R1J0ljoivLdIvqBDIxO046245MtcCHbSW1t45R77j12JtWI1DQnUbYj6GRPOOic3afzy2krqcAQH/7i4CEcIPgvWc2PqtJvLGHyQ5/payXeXVVQBZMfU/WIa6bfKZMhLTFHijUKdCbDI2klx54tk/bbkv/9Z7byrI+yyIdJZKXbaUbv/EGSP5ICjwnYFDD8oS5ku1NM6ipOnoVHVVOniRrkhocbfjZ8cnELUXfAUBByTzhvVX6NSFaOsbDQj5DgwxjDMRonB6cz2Ngh62yTDl01X0PwMemiUwBZxdq52MK7W81O/9QyToMAFSXiyGI/G93ASFN5PNXG3TAW6IaW8dqrtA0khHje5Dr/a1JuGhkqbz7s1wLO0SIBnEcdro5bBfQwFQfbeq/e7r/gHcaiRYfvOTu1nv5M1ILU2cWaSdEhgu/LLTxuyJmG2NUAqh1YXHgdzIxCiMEzsXytkAV06Lv55buBy+5zhI/CvYD9ZUVgUdkIlR35vaij1ZkOn4CAHNFIbsqIBNLCmMAghgGaIYB6lFK4GaxEPQdE/OjnSwybRmreNfrpU8cPJp3PvH4P1p4ukndZJ3n9fdbLJdQYeUAyTm92CgVomCWw3YCKiFlZht3mXh3sQebfshybx61zvI9ANwpQ+okD1P0Ow0qulfJmpjksqPX3Os1fpSqeZhw2KffFLZNySy+XOL5ZJosPd5/VP03aFXE5LykMmsJAEBVsg5pvpSWdL5Xx+Zo27WpKzwGCKiH+dwBmws/rV+NiSFjZht/rePC/OlnFunWGy3c9Xwr/ziqpvCjk7fcfU7f9rCzov0yzt33jG47t2Ajmf/9FO3A7k2F2zHG3j0XnFFnbrKKT9+Tzbv5mM0K1dLhdYOZvsTALj90D2sx49m35O8BLUS1tk70v3Qv13uo2dT8BA8AMdyKWqVVLqGItSsIs57fXx4x433FEbuLv+//kfH9rg2FsG+q9jcBA0qOh3SrnU3Sjcm7WoZ8SQCgRrA/o4/vIW3wbhNR5xoGQc9SsJ1u/mnHxPzYfdO1Mw0qunXpe7uL/1NIU2q7m8959IzLOnrNs3jmt0WkZvQ9nZuBcu+EwEtiIar+/A3GNx+xu1rOzk8Z3UVWvVm4MHjsVsuWF1gttSVO1btbI9GooDEmoszyum4v2iFzZ0XAvDCdIIEMZF7xLIgIppsEa6iuHhabY1KLJkpEQG+IUe+8lO3ZlHnZfXZmb7/UrGz3pDFrrWfOL9WeMVrx6rBxxunk+0sHKztP6i47iBDQj/K55BqTTJsZBrSHZ/oPbFNPNIEYudWJ7/b93DLq+E0XaZ16D87yH9KpgWjz1O3WQasO2jMBoLxO2z8cuyqeXPbL1J9r9LOCNPTCm488XzWZXjCD5Iu7Kw0rQwOod56rGhxFLn58yiNjWpn2IenkBA5qLQ5LGqyaG6Si2vvm8uBdmmGdMGeX/WLj6ozmwDT/RTol3fxfpCVBE/ly/7Hp3z7tvvqQj4WilBjV2x93kB4jIZDlsI2Uc4v2WC/HdZVT8wcoDnAceH++7urea6mZhLzSh5rVS95uXHf57OAxxvf+TdPmry8EBYH06gLDCYWUiiR98MiZ+UOSBvm1DlbToct/tB7Yd85z7dJn2qH1qwnnZVx0xX642nx+UT9F2wX7rSdI3y87xbCHx/iiPsY0nDD6tDhV74GtpekkKjjc+FTz+NyeI3vIQ6a8o/jdy2K7UICUBy65kqKXmVMBgNTzlCnVsIPHUKPmBONwh8fHSSr0YnKAVwK5fRiI988L+kUihKj5e6wDFu+zZ5DOzmcf+kV/0tNvA7FOsjjH4Wer9hU2mb73eT1KSp1p4UFLGRriAAHxbN/zxMwdrz3eNNn7vKtjCPZnqi0eKG/Vu7lkDEOBlKGQBBDQCDAy2/HlniuMvS7e8uV86vAc/2Ht64m2kHWKPfhx+ITcAWYbZIsBJBc/1y2toWfeX7jL3nZxhvVcmfxKTegmbj2ph3J8zYmmEZUAGR2fq23fqo7wCDnb/izX/H5fmL8hZ1aLQeUEeHJ/heEdqRiNFNFQp+P8gvZn73lJPjeUVADinDX6r+USFNB6rrHD7Sdg8TV7WolJgwa5PPzTqHnWyGAZLxjRWTL0Zg5rShzgl2op5n/lOOrzQIDDD5zepsEBgiPHrrtXdV/ybEUJ5/mH15b3otIg4011/GDUH3aEAK4v0/esFUTvyyvkztWbbhptt/usCsnlUOv2Mv1mnZJuWaL0R2O+sry986zrT/J/+9qgzZwTeIein9d7pc/ec45pA1cWEaBI/1ogFkPQromaUTSAdMJW62GO/Zv8PLWyxSwLf5QQLyoyVNA4c47/bj8JFXrytmdtl4UFq0oIk/zoHP/pb9cTznK48DGxEJ1PO5k7d3SqL89StYMFDTNnauaHjzd9WBHIjfQgO/VZ4AmJEDWzFuM/Gk/LHfnEDFdKnESilYLg5irDDyopFXn9oTet6Yz8WTlrDCp/BZVMAWQXs9iOeOguYHBA24SiFlceO3MT+8s6xvdQ7BQJkH+xGz9sMSf3rTuPfaQ19Lt4ddf3mkk+I+WfgEYKjMFGSjMeY0HsuqLeab8WnwSASt81VxZk2rTesFImRW6PF2dLhNQchEC1+pBj4tTtRftL61XS047rKumU0EeR4PXioi8OOTasPOA4UjJOiFv4xjHKDzpEiLrJRZSO5bEr5xl7tdeyZykFRUAa8KXXcHIAIN0e0jEj/W/yXfIhQZsQIsKsSagi8oc2rsbUqR0k8Pv+d+d9r9dncCTHSnpHitqvGaWep1VQjbwcLqYQykIIb/jxfm5GbDIEnl2iW1h3ct7oikCWyUB/JUm/KSSA6p7+myth8GrL1yVMvZR5648kaKerZBDQY1nBujwzXFGKQbd7imZs83BRP7kYhRJZiz34SbuEwigCMgCExPeStUvso1hmLOKymszMG+Vw+Moh0Y3luoW1gphPVx6yf9KgGhNWN5iJ9HjBkfm7J3NqWuFhD/iMvNJ97MqCLA7WCJr8NFs9pZaBiUYAKOuBZ3O7BQVrvV4g/eZScEiYrsEA6NjnQhDPJL3a0osKco0WTsIc8dgSQQlYJLSRA5YqjQBKxgnI5FNWTjKn7K87yDxNyZpkP2LhZNxXEjEM6N9pJAw4dcdTtHm0pkOXhqIYkYCUeAhl53On635iGlcRyMR436opah7dUlR70V7rmaJinyGVvXwh/WxyLrInSU2kSUOiVZhcDLJpveQRHeqLmz4uYB9+vLpwowN8rU0RANTsFyWpZ3Xy9p+uukk6Ibdi4i1jlSPaR4gHNp1lSrDYfLotPT/hIUSfZF6lf+FSWZB9hTjxmhnRfhEqKZLM2W097/XC/XI2JC1Fcu1GwCHh50VyQMaJMRCgyRwSPslBXvcXEOQsLx6cKJ2URORD5NCE+jOqpUMVbf1EIN951nUs7UTxL5Vg10RecikhLbnyJNGk7F5kb2JsRE/kLMTAyTsCJIlK2pJ7YiID4R2lv0wh6wWXGAzxbqIDIjOJYsQhSF1f9gq2VF+VBriqxIscgGxMwCYPsUbSWKjShpViCv/5SaXGTAyMeFhpLUw8gtxTVyb0+S4mKjn3xRMQIymNXMSoy+qsNA2VfUfkJO/J3Nc1/ldi12Rz8lRGMf95uF5/xVKwyEovhv7XX/2/cIX/AyGVcZAcpqlDAAAAAElFTkSuQmCC";
    //图层来源
    private  String  dataSourceText;
    //BASE64格式的结果（图片）
    private   String   base64Result;
    /**
     * Marked transient, so Java serialization of this bean leaves the image out, while
     * base64Result, a plain String, is kept.
     */
    private transient BufferedImage  resultImage;


    /**
     * Year label stored as a string. getServicejson does not include it, so it stays outside the
     * service JSON.
     */
    public String getDataYear() {
        return dataYear;
    }

    public void setDataYear(String dataYear) {
        this.dataYear = dataYear;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * The parameter name differs from the field, but the value lands in serviceUrl, which
     * getServicejson writes under the key serviceUrl.
     */
    public void setServiceUrl(String dataUrl) {
        this.serviceUrl = dataUrl;
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * Stores into serviceType, the value getServicejson writes under the key serviceType.
     */
    public void setServiceType(String dataType) {
        this.serviceType = dataType;
    }

    public String getDataCreditText() {
        return dataCreditText;
    }

    /**
     * Replaces the default credit text set at construction; passing null drops that default for
     * good on this instance.
     */
    public void setDataCreditText(String dataCreditText) {
        this.dataCreditText = dataCreditText;
    }

    public String getDataSourceText() {
        return dataSourceText;
    }

    public void setDataSourceText(String dataSourceText) {
        this.dataSourceText = dataSourceText;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Builds a fresh fastjson object from the current fields and returns it wrapped in a JSON
     * array string. For serviceType wmts, serviceUrl u, serviceName n, styleId null and no
     * headers, the result is one object with serviceType wmts, transparency 1, serviceUrl u and
     * serviceName n. fastjson leaves the null style out of the text by default.
     */
    public String getServicejson() {
        JSONObject  jsonObject=new JSONObject();
        jsonObject.put("serviceType",this.serviceType);
        // Transparency is always the constant 1, whatever the fields hold.
        jsonObject.put("transparency",1);
        jsonObject.put("serviceUrl",this.serviceUrl);
        // The key is style, not styleId, so readers of this JSON find the style id under that
        // shorter name.
        jsonObject.put("style",this.styleId);
        jsonObject.put("serviceName",this.serviceName);
        // isNotEmpty rejects only null and the empty string, so a headers value of a single space
        // is still written.
        if (StringUtils.isNotEmpty(headers)){
            jsonObject.put("headers",this.headers);
        }
        // The single object goes into an array, so the returned text starts with a bracket even
        // though it describes only one service.
        JSONArray jsonArray=new JSONArray();
        jsonArray.add(jsonObject);
        return jsonArray.toJSONString();
    }

    public String getBase64Result() {
        return base64Result;
    }

    /**
     * Stores the result as given; nothing here checks that it is valid base64 or keeps it in step
     * with resultImage.
     */
    public void setBase64Result(String base64Result) {
        this.base64Result = base64Result;
    }

    public String getStyleId() {
        return styleId;
    }

    /**
     * Read by getServicejson under the key style.
     */
    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public BufferedImage getResultImage() {
        return resultImage;
    }

    /**
     * Holds only a reference to the image passed in, so the caller and this bean share the same
     * BufferedImage.
     */
    public void setResultImage(BufferedImage resultImage) {
        this.resultImage = resultImage;
    }

    public String getHeaders() {
        return headers;
    }

    /**
     * Set before calling getServicejson if the service needs header text; an empty string behaves
     * the same as null there.
     */
    public void setHeaders(String headers) {
        this.headers = headers;
    }
}
