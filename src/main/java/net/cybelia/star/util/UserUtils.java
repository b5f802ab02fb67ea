/*
 * Static helpers for user accounts: random names, regex checks of user input, and the login and
 * VIP status of a Bmob User. isVIP builds on isLogin and getTimeMillis. The other methods stand
 * alone and keep no state.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.datatype.BmobDate;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cybelia.star.R;
import net.cybelia.star.bmob.User;

/**
 * @项目名 : Stars
 * @包名 : net.cybelia.star.util
 * @说明 : 用户工具类
 */
public class UserUtils {

    /**
     * 生成随机用户名
     *
     * @return 前缀加下划线和8位随机数
     */
    public static String getRandomUser(Context context) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getString(R.string.xiaoxing)).append("_");
        // nextInt gives 0 to 99999998. The modulo folds that to 0 to 89999999 and the offset moves
        // it to 10000000 to 99999999, so the number always has 8 digits; e.g. 95000000 becomes
        // 5000000, then 15000000.
        int num = (new Random().nextInt(99999999) % (90000000) + 10000000);
        buffer.append(num);
        return buffer.toString();
    }

    /**
     * 获取用户头像名称
     *
     * @param icon 头像名称前缀
     * @return 用户头像名称
     */
    public static String getUserIconName(String icon) {

        // Same 8-digit range as getRandomUser, so the prefix "avatar" becomes e.g.
        // "avatar_15000000.jpg".
        int num = (new Random().nextInt(99999999) % (90000000) + 10000000);
        return icon + "_" + num + ".jpg";
    }

    /**
     * 判断用户名是否合法，6-16位字母，数字，下划线组成，首字母必须是字母
     *
     * @param userName 用户名
     * @return 用户名是否合法
     */
    public static boolean isUserName(String userName) {
        // One letter, then 5 to 15 letters, digits or underscores, gives 6 to 16 characters.
        // matches needs the whole string to fit, and a null name throws.
        Pattern pa = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,15}$");
        Matcher ma = pa.matcher(userName);
        return ma.matches();
    }

    /**
     * 判断密码是否合法,密码中不能含有空白字符
     *
     * @param password 用户密码
     * @return 密码是否合法
     */
    public static boolean isPassword(String password) {
        // A match means whitespace was found, e.g. in "ab c", so the result is negated. An empty
        // password has no whitespace and passes.
        Pattern pa = Pattern.compile("^.*[\\s]+.*$");
        return !pa.matcher(password).matches();
    }

    /**
     * 判断手机号码是否合法
     *
     * @param mobiles 手机号码
     * @return 手机号码是否合法
     */
    public static boolean isMobile(String mobiles) {

        // A 3-digit prefix from the listed groups plus 8 digits, so only 11-digit strings can
        // pass.
        Pattern pa = Pattern.compile("^((13[0-9])|(14[57])|(15[^4,\\D])|(16[6])|(17[3-8])|(18[0-9])|(19[026789]))\\d{8}$");
        return pa.matcher(mobiles).matches();
    }

    /**
     * 判断邮件是否合法
     *
     * @param emails 邮箱
     * @return 邮箱是否合法
     */
    public static boolean isEmail(String emails) {

        Pattern pa = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        return pa.matcher(emails).matches();
    }

    /**
     * 判断是否登录.
     *
     * @param user 后台用户
     * @return 是否登录
     */
    public static boolean isLogin(User user) {
        // Requires both a user object and a non-empty objectId.
        return (null != user) && (!TextUtils.isEmpty(user.getObjectId()));
    }

    public static long getTimeMillis(BmobDate birthDay){

        long time = 0;
        // A null date counts as time 0.
        if(birthDay  != null) {
            time = BmobDate.getTimeStamp(birthDay.getDate());
        }

        return time;
    }


    /**
     * 是否是VIP
     * @param user 用户信息
     * @return  返回true 则是VIP 否则不是VIP
     */
    public static boolean isVIP(User user){
        boolean isVIPed = false;
        if(isLogin(user)){
             BmobDate date = user.getVipDeadline();
            if(date != null){
                long time = getTimeMillis(date);
                // VIP only while now is before the deadline. A user who is not logged in or has no
                // deadline is never VIP.
                if(System.currentTimeMillis() < time)
                    isVIPed = true;
            }
        }
        return isVIPed;
    }
    

    /**
     * 判断QQ是否合法
     *
     * @param qq QQ号码
     * @return QQ号码是否合法
     */
    public static boolean isQQ(String qq) {
        // The whole string must be 5 to 15 digits with no leading zero.
        Pattern pa = Pattern.compile("[1-9][0-9]{4,14}");
        return pa.matcher(qq).matches();
    }

}
