/*
 * Keeps the user's profile beside the account fields of BmobUser, with a plain getter and setter
 * for each field; channel has a setter only. The cache holds just username then nickname, as two
 * UTF strings, so every other profile field is left out of saveData and loadData.
 */
package net.cybelia.star.bmob;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;

/**
 * App user: the account of BmobUser plus the profile. Cached as username and nickname, the two
 * names a comment shows; NewsComment, PsychologicalComment and OrderForm embed this block.
 */
public class User extends BmobUser implements IDataCache {
    private static final long serialVersionUID = 1L;

    private String nickname;
    // Index into gender_options.
    private Integer gender;
    private BmobFile icon;
    private Integer constellation;
    private Integer zodiac;
    private BmobDate birthday;
    private BmobDate vipDeadline;
    private String qq;
    // Channel the account signed up from.
    private String channel;

    public User() {
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public BmobFile getIcon() {
        return icon;
    }

    public void setIcon(BmobFile icon) {
        this.icon = icon;
    }

    public Integer getConstellation() {
        return constellation;
    }

    public void setConstellation(Integer constellation) {
        this.constellation = constellation;
    }

    public Integer getZodiac() {
        return zodiac;
    }

    public void setZodiac(Integer zodiac) {
        this.zodiac = zodiac;
    }

    public BmobDate getBirthday() {
        return birthday;
    }

    public void setBirthday(BmobDate birthday) {
        this.birthday = birthday;
    }

    public BmobDate getVipDeadline() {
        return vipDeadline;
    }

    public void setVipDeadline(BmobDate vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public void saveData(DataOutputStream out) {
        // With a null stream nothing is written. An IOException is printed and swallowed, so the
        // stream may be left holding only the username.
        if (out != null) {
            try {
                out.writeUTF(getUsername());
                out.writeUTF(nickname);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadData(DataInputStream in) {
        try {
            // Reads only while bytes remain, so an empty stream leaves username and nickname as
            // they were. The read order must match the order saveData writes, or the two names
            // swap.
            if (in != null && in.available() > 0) {
                // Username belongs to BmobUser, so it is restored through its setter rather than a
                // field of this class.
                setUsername(in.readUTF());
                nickname = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
