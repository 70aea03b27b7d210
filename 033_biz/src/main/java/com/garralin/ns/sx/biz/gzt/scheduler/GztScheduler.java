/*
 * Copies new entries from two web list pages, news then notices, into the database on a cron
 * schedule (by default 09:01:01 daily) while the enable flag is true. Each sync fetches its page
 * with Jsoup, reads the newest stored date, and walks the li items under ul.zwgk_right_content. It
 * keeps the items past that cutoff, each with its title, a day-precision date and a link built on
 * the base URL. Kept items are saved in one batch, so an exception mid-run discards all of that
 * run's items.
 */
package com.garralin.ns.sx.biz.gzt.scheduler;

import com.garralin.ns.sx.biz.gzt.entity.GztNews;
import com.garralin.ns.sx.biz.gzt.entity.GztNotice;
import com.garralin.ns.sx.biz.gzt.service.GztNewsService;
import com.garralin.ns.sx.biz.gzt.service.GztNoticeService;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class GztScheduler {

    private static final Logger log = LoggerFactory.getLogger(GztScheduler.class);

    @Autowired
    private GztNewsService gztNewsService;

    @Autowired
    private GztNoticeService gztNoticeService;

    /**
     * Defaults to false, so nothing is fetched unless gzt.sync.enable is set to true.
     */
    @Value("${gzt.sync.enable:false}")
    private Boolean enable;

    /**
     * Stored links are this base plus the trimmed href, and the same-day duplicate check matches
     * that full string. If the base changes, items of the cutoff day can be stored again.
     */
    @Value("${gzt.sync.news:http://portal.example/xw/chnl88}")
    private String newsUrl;

    @Value("${gzt.sync.notice:http://portal.example/zwgk/tzgg}")
    private String noticeUrl;

    @Scheduled(cron = "${gzt.sync.cron:1 1 9 * * ?}")
    public void pollingTask() {
        if(enable){
            // Each sync catches its own exceptions, so the notice sync still runs after a failed
            // news sync.
            syncNews();
            syncNotice();
        }
    }

    //新闻数据同步
    private void syncNews(){
        try {
            log.info("新闻数据开始同步！" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

            Document doc = Jsoup.connect(newsUrl).get();

            Elements uls = doc.select("ul.zwgk_right_content");

            ArrayList<GztNews> list = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // When this is null, the cutoff test below is false for every item, so every listed
            // item is collected.
            Date newDate = gztNewsService.maxTime();

            for (Element ul : uls) {
                Elements lis = ul.select("li");

                for (Element li : lis) {
                    String time = li.select("span").text();
                    // Only the day is parsed, so the cutoff works per day: items dated the same
                    // day as the newest stored one are taken unless their link is stored already.
                    // A parse failure ends the run, and nothing is saved.
                    Date date = sdf.parse(time);
                    String title = li.select("a").text();
                    String href = li.select("a").attr("href");
                    // Drops the first character of the href, so "./a.html" becomes "/a.html"
                    // before the base is prepended. An empty href throws here and ends the run
                    // without saving.
                    href = href.substring(1);
                    // Assumes each list is newest first. The first item before the cutoff, or of its
                    // day and stored already, ends only the current list, and later lists are still scanned.
                    if (newDate != null && (date.getTime() < newDate.getTime() || date.getTime() == newDate.getTime() && gztNewsService.lambdaQuery().eq(GztNews::getUrl, newsUrl+href).count() > 0)){
                        break;
                    }else{
                        list.add(GztNews.builder()
                                .title(title).url(newsUrl+href)
                                .time(date)
                                .build());
                    }
                }
            }

            if(!list.isEmpty()){
                gztNewsService.saveBatch(list);
            }

            log.info("新闻数据完成同步！" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }catch (Exception e){
            // The exception is logged and swallowed, so later scheduled runs still fire.
            log.error("新闻数据同步失败："+e.getMessage());
            e.printStackTrace();
        }

    }

    //通知公告
    private void syncNotice(){
        try {
            log.info("通知公告开始同步！" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

            Document doc = Jsoup.connect(noticeUrl).get();

            Elements uls = doc.select("ul.zwgk_right_content");

            ArrayList<GztNotice> list = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date newDate = gztNoticeService.maxTime();

            for (Element ul : uls) {
                Elements lis = ul.select("li");

                for (Element li : lis) {
                    String time = li.select("span").text();
                    Date date = sdf.parse(time);
                    String title = li.select("a").text();
                    String href = li.select("a").attr("href");
                    href = href.substring(1);
                    // Same cutoff rules as the news sync, checked against stored notices and links
                    // built on noticeUrl.
                    if (newDate != null && (date.getTime() < newDate.getTime() || date.getTime() == newDate.getTime() && gztNoticeService.lambdaQuery().eq(GztNotice::getUrl, noticeUrl+href).count() > 0)){
                        break;
                    }else{
                        list.add(GztNotice.builder()
                                .title(title).url(noticeUrl+href)
                                .time(date)
                                .build());
                    }
                }
            }

            if(!list.isEmpty()) {
                gztNoticeService.saveBatch(list);
            }

            log.info("通知公告完成同步！" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }catch (Exception e){
            log.error("通知公告同步失败："+e.getMessage());
            e.printStackTrace();
        }

    }

}
