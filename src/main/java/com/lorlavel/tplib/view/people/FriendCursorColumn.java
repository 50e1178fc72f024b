/*
 * Holds the column names read from friend cursors, including display_name, which is used to sort
 * rows and pick section letters, and three integer status codes.
 */
package com.lorlavel.tplib.view.people;

public class FriendCursorColumn {
  // Column names of the friend cursors
  public static String
      FRIEND_TYPE         =  "friend_type",
      TP_MEMBER_ID        =  "member_id",
	  TP_NICKNAME         =  "nickname",
      HAS_INVITED         =  "has_invited",
      FACEBOOK_ID         =  "facebookId",
      DISPLAY_NAME        =  "display_name",
      NATIVE_CONTACT_ID   =  "native_contact_id",
      IS_NEW              =  "isNew",
      AVATAR_URL          =  "avatarURL",
      USERNAME            =  "username",
      TPTN                =  "tptn",
      EMAIL               =  "email";
  /**
   * Status codes are numbered 0 for invite, 1 for invited and 2 for message.
   */
  public static int
          STATUS_INVITE   = 0, 
          STATUS_INVITED  = 1, 
          STATUS_MESSAGE  = 2;
}
