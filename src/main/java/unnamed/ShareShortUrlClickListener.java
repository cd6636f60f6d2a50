/*
 * Shares the short URL, adding the page title according to the page-title setting. The tests run
 * in order, so an empty title wins over the setting.
 */
package unnamed;

import android.view.View;

import com.talnorel.apps.urly.URLyMain;

public class ShareShortUrlClickListener implements View.OnClickListener {

  final URLyMain main;

  public ShareShortUrlClickListener(URLyMain urlyMain) {
    this.main = urlyMain;
  }

  @Override
  public void onClick(View v) {
    String shortUrl = URLyMain.getShortUrlEdit(main).getText().toString().trim();
    // A blank field does nothing, and the keyboard is not hidden either.
    if (shortUrl != null && shortUrl.length() > 0) {
      URLyMain.invokeHideKeyboard(main, v);
      if (URLyMain.getPageTitleText(main).length() == 0) {
        URLyMain.invokeShareText(main, shortUrl, URLyMain.getShareShortenerMessage(main));
      } else if (URLyMain.getSharePageTitleSelection(main)==2) {
        // Each click builds a new popup anchored at the button and stores it in URLyMain, where
        // the popup actions fetch it to dismiss it.
        URLyMain.setActionPopup(main, new QuickActionPopup(v));
        URLyMain.getActionPopup(main).addActionItem(URLyMain.getTitleLinkItem(main));
        URLyMain.getActionPopup(main).addActionItem(URLyMain.getLinkItem(main));
        URLyMain.getActionPopup(main).show();
     } else if (URLyMain.getSharePageTitleSelection(main)==0) {
        // This uses a fixed separator: title Foo and link L give 'Foo - L'. The popup's title
        // action uses getPageTitleSeparator instead.
        URLyMain.invokeShareText(main, URLyMain.getPageTitleText(main).getText() + " - " + shortUrl,
         URLyMain.getShareShortenerMessage(main));
     } else {
        // Setting 1, or any value other than 0 and 2, shares the bare link.
        URLyMain.invokeShareText(main, shortUrl, URLyMain.getShareShortenerMessage(main));
     }
    }
  }
}
