package net.evsarel.app.bean;

/**
 * The answer of user/updateHeadpic: result and the upload key and token.
 */
public class UpdateHeadPicResult extends RegisterResult {
}
