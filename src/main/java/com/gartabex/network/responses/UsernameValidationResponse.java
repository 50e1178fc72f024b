package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

public class UsernameValidationResponse extends Response<UsernameValidationResponse.Platform>
{
   /**
    * Constructor for the response.
    */
   public UsernameValidationResponse()
   {
      super(Platform.class);
   }

   public static class Platform {
      /**
       * Bound to the key "platform" explicitly, so renaming the field does not change the key.
       */
      @SerializedName("platform")
      public String platform;

      public String getPlatform() {
         return platform;
      }
   }

   public enum Platforms {
      Textplus,
      Gartabex;

      /**
       * Gives lowercase names, e.g. Gartabex gives "gartabex". A new constant without its own case
       * returns "".
       */
      @Override
      public String toString() {
         String result = "";
         switch (this) {
            case Textplus:
               result = "textplus";
               break;
            case Gartabex:
               result = "gartabex";
               break;
         }
         return result;
      }
   }
}
