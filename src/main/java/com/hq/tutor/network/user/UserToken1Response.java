/*
 * Login reply payload; the parent token sits at login_info.tokenRoles.parents.token, and
 * user_exist_info holds mobile and openid.
 */
package com.hq.tutor.network.user;

public class UserToken1Response {

    public Login_info login_info;
    public Exist user_exist_info;


    public class Parents {
        public long id;
        public String token;
    }

    public class TokenRoles {
        public Parents parents;
    }

    public class Login_info {
        public TokenRoles tokenRoles;

    }

    public class Exist {
        public String mobile;
        public String openid;
    }

}
