package stubserver;

import java.time.*;
import java.util.*;

import static stubserver.Backend.DAY;
import static stubserver.Backend.KEY;
import static stubserver.Backend.MINUTE;
import static stubserver.Backend.TIME;
import static stubserver.Backend.row;

import stubserver.Backend.Row;

/**
 * Made-up data for the replacement backend ({@link Backend}), dated around the day the server starts:
 * three trainees, 14 classes with their hours, and for trainee 1 lists longer than one page (10 rows).
 */
class Seed {

    static final String[][] TRAINEES = {
            // id, name, phone, password, certificate code, sex, birthday, province, city, county, campus, point, coin, desc1
            {"1", "张晓明", "13800000001", "123456", "XY202400000001", "1", "1999-05-12", "广东省", "深圳市", "南山区", "深圳南山校区", "1280", "36", "热爱服务行业，希望成为一名优秀的乘务员"},
            {"2", "李雨桐", "13800000002", "abc12345", "XY202400000002", "2", "2000-11-03", "广东省", "广州市", "天河区", "广州天河校区", "860", "12", ""},
            {"3", "王子涵", "13800000003", "qwe12345", "XY202400000003", "0", "", "", "", "", "深圳南山校区", "0", "0", ""}};
    static final String[] COURSES = {"形体礼仪", "职业妆容", "服务英语", "沟通技巧", "茶艺基础", "商务礼仪", "急救常识"};
    static final String[] COLORS = {"E57373", "64B5F6", "81C784", "FFB74D", "BA68C8", "4DB6AC", "A1887F"};
    static final String[] TEACHERS = {"陈静", "刘洋", "周敏", "吴刚"};
    static final String[] ROOMS = {"A101", "A203", "B105", "实训室"};

    static String image(int i) {
        return "http://" + Backend.HOST + "/images/seed-" + COLORS[i % COLORS.length] + ".png";
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    static void fill(Backend b) {
        LocalDate today = LocalDate.now();
        LocalDateTime now = Backend.now();
        for (String[] t : TRAINEES)
            b.trainees.put(t[0], row("id", t[0], "name", t[1], "logo_url", t[0].equals("3") ? "" : image(Integer.parseInt(t[0]) + 3),
                    "point", Integer.parseInt(t[11]), "coin", Integer.parseInt(t[12]), "campus_id_name", t[10], "trainee_number", t[4],
                    "phone", t[2], "sex", Integer.parseInt(t[5]), "birthday", t[6], "province", t[7], "city", t[8], "county", t[9],
                    "desc1", t[13], "_password", t[3]));

        // classes 1..14: three days two days apart, starting k-6 days from today; 13 is offline, 14 closed, 5 full (one place),
        // 11 open to book for trainee 1, who has the other 11; each keeps the same sign code from run to run
        for (int k = 1; k <= 14; k++) {
            int c = (k - 1) % COURSES.length;
            String room = ROOMS[(k - 1) % 4];
            LocalDate start = today.plusDays(k - 6);
            TreeMap<String, List<String[]>> hours = new TreeMap<>();
            for (int d = 0; d < 3; d++) {
                List<String[]> day = new ArrayList<>();
                day.add(new String[]{"09:00", "09:45", room});
                day.add(new String[]{"10:00", "10:45", room});
                if (k % 2 == 0)
                    day.add(new String[]{"14:00", "15:30", room, "实操练习"});
                hours.put(start.plusDays(2 * d).format(KEY), day);
            }
            Set<String> members = new LinkedHashSet<>();
            if (k != 5 && k != 11 && k != 14)
                members.add("1");
            if (k <= 2 || k == 5)
                members.add("2");
            if (k == 4)
                members.add("3");
            b.classes.add(row("id", b.id(), "status1", k == 13 ? 0 : k == 14 ? -1 : 1, "name", COURSES[c] + " 第" + ((k - 1) / 7 + 1) + "期",
                    "course_id", "", "course_id_name", COURSES[c], "course_id_image_url", image(c),
                    "teacher_id", "t" + ((k - 1) % 4 + 1), "teacher_id_name", TEACHERS[(k - 1) % 4],
                    "alternate_teacher_id", k % 5 == 0 ? "t" + (k % 4 + 1) : "", "alternate_teacher_id_name", k % 5 == 0 ? TEACHERS[k % 4] : "",
                    "classroom_id", "r" + ((k - 1) % 4 + 1), "classroom_id_name", room,
                    "alternate_classroom_id", k % 6 == 0 ? "r" + (k % 4 + 1) : "", "alternate_classroom_id_name", k % 6 == 0 ? ROOMS[k % 4] : "",
                    "open_time", start.minusDays(10).atTime(8, 0).format(MINUTE), "close_time", start.plusDays(2).atTime(18, 0).format(MINUTE),
                    "class_hours", b.gson.toJson(hours), "_hours", hours, "_members", members, "_capacity", k == 5 ? 1 : 20,
                    "_code", Long.toHexString(new Random(k).nextLong() & 0xffffffffL)));
        }

        // newest first: trainee 1 gets 23 notices, trainee 2 four
        String[][] notices = {{"上课提醒", "明天上午9:00有课，请提前十分钟到达%s教室。"}, {"请假审核", "你提交的请假申请已经审核，请在请假记录中查看结果。"},
                {"成绩发布", "%s考核成绩已发布，请在我的成绩中查看。"}, {"校区公告", "本周六校区开放日，欢迎学员带朋友参观。"}};
        for (int i = 26; i >= 0; i--)
            b.notices.add(row("id", String.valueOf(i + 1), "name", notices[i % 4][0], "content", String.format(notices[i % 4][1], ROOMS[i % 4]),
                    "create_time", now.minusHours(7L * (27 - i)).format(TIME), "_trainee", i < 23 ? "1" : "2"));
        b.seq = Math.max(b.seq, 100);

        // scores: 36 for trainee 1 (12 of each type 1 skill, 2 brand, 3 quality), 5 for trainee 2
        for (int i = 0; i < 41; i++)
            b.scores.add(row("type1", i % 3 + 1, "score", 45 + (i * 17) % 55, "course_id_name", COURSES[i % 7],
                    "teacher_id_name", TEACHERS[i % 4], "create_time", today.minusDays(i).atTime(16, 0).format(TIME), "_trainee", i < 36 ? "1" : "2"));

        String[] honors = {"优秀学员", "全勤之星", "礼仪标兵", "技能比武一等奖", "进步之星", "志愿服务奖"};
        for (int i = 0; i < 15; i++)
            b.honors.add(row("name", honors[i % honors.length],
                    "create_time", today.minusDays(20L * i).atTime(10, 0).format(TIME), "_trainee", i < 13 ? "1" : "2"));

        String[] marks = {"体态挺拔，注意放松肩颈", "体脂略高，建议加强有氧训练", "各项指标良好，继续保持", "核心力量偏弱，多做平板支撑"};
        for (int i = 0; i < 15; i++) {
            double height = i < 12 ? 168 : 162, weight = (i < 12 ? 58 : 50) + (i % 12) * 0.4, bodyfat = 22 + (i % 12) * 0.3;
            double waist = 68 + (i % 12) * 0.5, hip = 92 + (i % 12) * 0.3;
            Row d = row("id", b.id(), "name", "第" + (12 - i % 12) + "次体测", "marks", marks[i % marks.length],
                    "create_time", today.minusDays(30L * (i % 12)).atTime(9, 30).format(TIME), "height", height, "weight", round(weight),
                    "fat", round(weight * bodyfat / 100), "muscle", round(weight * 0.42), "bone", round(weight * 0.045), "moisture", round(55 - bodyfat / 4),
                    "bodyfat", round(bodyfat), "bmi", round(weight / (height / 100) / (height / 100)), "bmr", round(10 * weight + 6.25 * height - 5 * 24 - 161),
                    "shoulder", 38.5, "bust", round(84 + (i % 12) * 0.2), "waist", round(waist), "hip", round(hip), "whr", Math.round(waist / hip * 100) / 100.0,
                    "wrist", 15.0, "luac", 25.5, "ruac", 26.0, "thigh", 52.0, "calf", 34.5, "vc", 3200 - (i % 12) * 20.0, "rht", 68.0,
                    "sbp", 112.0, "dbp", 72.0, "cft", 45.0, "ulmst", 22.5, "amst", 31.0, "llmst", 40.5, "fl", 12.0, "bat", 0.42);
            d.put("_trainee", i < 12 ? "1" : "2");
            b.datas.add(d);
        }

        String[] more = {"普通话提升", "咖啡调制", "插花艺术", "职场沟通", "急救员认证", "西餐礼仪", "VIP接待", "空乘面试冲刺"};
        String[] mall = Arrays.copyOf(COURSES, COURSES.length + more.length);
        System.arraycopy(more, 0, mall, COURSES.length, more.length);
        Map<String, String> ordered1 = new LinkedHashMap<>(), ordered2 = new LinkedHashMap<>();
        for (int i = 0; i < mall.length; i++) {
            String id = b.id();
            b.courses.add(row("id", id, "name", mall[i], "image_url", image(i), "period", 8 + (i * 4) % 40, "price", 680.0 + i * 120,
                    "discount", 10 - (i % 4) * 0.5, "desc1", mall[i] + "：由资深讲师授课，理论与实操结合，结业颁发证书。"));
            if (i < 11)
                ordered1.put(id, today.minusDays(9L * i).atTime(15, 20).format(TIME));
            if (i >= 11)
                ordered2.put(id, today.minusDays(i).atTime(11, 0).format(TIME));
        }
        // the mall's first seven courses are the classes' courses; a class's course name opens its own
        for (int k = 0; k < b.classes.size(); k++)
            b.classes.get(k).put("course_id", b.courses.get(k % COURSES.length).s("id"));
        b.orders.put("1", ordered1);
        b.orders.put("2", ordered2);

        // leaves, newest first: trainee 1 twelve (waiting, passed, not passed in turn) on the first day of each booked class
        String[] reasons = {"家中有事", "身体不适，需要就医", "参加学校考试", "外出办理证件"};
        List<Row> booked = new ArrayList<>();
        for (Row c : b.classes)
            if (Backend.members(c).contains("1"))
                booked.add(c);
        for (int i = 0; i < 13; i++) {
            Row c = i < 12 ? booked.get(i % booked.size()) : b.classes.get(0);
            String first = Backend.hours(c).firstKey();
            int status = i % 3;
            b.leaves.add(row("id", b.id(), "status1", status, "result", status == 1 ? "同意" : status == 2 ? "该课为考核课，请按时参加" : "",
                    "desc1", reasons[i % reasons.length], "create_time", now.minusDays(i).format(TIME),
                    "leave_hours", b.gson.toJson(Arrays.asList(row("class1_id", c.get("id"), "date", LocalDate.parse(first, KEY).format(DAY), "time", i < booked.size() ? "09:00" : "10:00"))),
                    "_trainee", i < 12 ? "1" : "2"));
        }
    }
}
