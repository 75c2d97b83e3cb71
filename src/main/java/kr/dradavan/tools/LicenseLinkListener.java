/*
 * Handles a dialog button click: it asks the LicenseCheck it was given to start an ACTION_VIEW
 * intent for a fixed web page, then to finish.
 */
package kr.dradavan.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class LicenseLinkListener implements DialogInterface.OnClickListener {

   final LicenseCheck licenseCheck;
  
   LicenseLinkListener(LicenseCheck licenseCheck) {
	   this.licenseCheck = licenseCheck;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) { 
       Intent intent = new Intent(Intent.ACTION_VIEW, 
             Uri.parse("http://developer-blog.example/2012/05/instructions-on-googles-license-problem.html"));      
       licenseCheck.startActivity(intent);
       licenseCheck.finish();
   }
}
