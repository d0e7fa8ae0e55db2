/*
 * Builds HTML strings for article pages. insertStubIntoTemplate assembles a whole page from a
 * template of block names and a map of field values, using the create*Div helpers for each block.
 * createContentsDiv renders body items and sends html items through embeddify, which swaps inline
 * image placeholders for sized images. Plain text is escaped with encodeText, summaries are
 * filtered with cleanMarkup, and injectCSStoHtml adds a style block to a finished page.
 */
package com.velvotro.android.phoenix.views.utility;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.velvotro.android.phoenix.models.PMContentObject;
import com.velvotro.android.phoenix.models.PMEmbed;
import com.velvotro.android.phoenix.models.PMImage;
import com.velvotro.android.phoenix.utility.tools.PMAppInfo;
import com.velvotro.android.phoenix.utility.tools.PMStringHelper;
import com.melrerio.image.api.PolarImageEngine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;
import org.restlet.engine.util.InternetDateFormat;

public class PMHtmlGenerator
{
	/**
	 * Escapes HTML special characters so text shows literally; a null input is returned as null.
	 */
	private static String encodeText(String text)
	{
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Strips elements and attributes outside jsoup's relaxed whitelist, such as script tags, while
	 * keeping common formatting markup; a null input is returned as null.
	 */
	private static String cleanMarkup(String html)
	{
		return html == null ? null : Jsoup.clean(html, Whitelist.relaxed());
	}

	public static String injectCSStoHtml(String html, CharSequence css)
	{
		// The style block goes directly after the first "<head>". For example,
		// "<html><head></head>" with css "p{}" becomes "<html><head><style
		// type="text/css">p{}</style></head>".
		int insertPosition = html.indexOf("<head>") + "<head>".length();

		String before = html.substring(0, insertPosition);
		String after = html.substring(insertPosition);

		StringBuffer inlinecss = new StringBuffer(css.toString());
		inlinecss.insert(0, "<style type=\"text/css\">");
		// The opening style tag is inserted at 0 first and the leading part of the page after it,
		// so the leading part ends up in front of the tag.
		inlinecss.insert(0, before);
		inlinecss.append("</style>");
		inlinecss.append(after);

		return inlinecss.toString();
	}

	// the template lists the properties to render, separated by "::"
	public static String insertStubIntoTemplate(HashMap<String, String> stub, InputStream template)
	{
		// Blocks are appended in template order inside the wrapper div. Tokens must match exactly,
		// with no surrounding whitespace, and unknown tokens add nothing. For example,
		// "title::summary" yields a title div followed by a summary div.
		StringBuffer contents = new StringBuffer("<html><head><meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width\" /></head><body><div class=\"wrapper\">");
		String[] layout = PMStringHelper.GetText(template).split("::");
		for (int i = 0; i < layout.length; i++)
		{
			String property = layout[i];
			if (property.equals("title"))
			{
				contents.append(createTitleDiv(stub.get("title")));
			}
			else if (property.equals("author"))
			{
				contents.append(createAuthorDiv(stub.get("author")));
			}
			else if (property.equals("publishTime"))
			{
				// The "publishTime" token reads the stub's "pubDate" key, not a key of its own
				// name.
				InternetDateFormat date = new InternetDateFormat(stub.get("pubDate"));
				contents.append(createPublishTimeDiv(date));
			}
			else if (property.equals("summary"))
			{
				contents.append(createSummaryDiv(stub.get("summary")));
			}
			else if (property.equals("primaryImage"))
			{
				// Only an empty placeholder with id "primaryImage" is written; no image URL comes
				// from the stub.
				contents.append(createEmptyImageDiv("primaryImage"));
			}
		}
		contents.append("</div></body></html>");
		return contents.toString();
	}

	public static String createSummaryDiv(String summary)
	{
		StringBuffer summaryDiv = new StringBuffer();
		summaryDiv.insert(0, "<div id=\"content\" class=\"maintext\">");
		// The summary is treated as markup and filtered, not escaped, whereas title and author are
		// escaped as plain text.
		summaryDiv.append(cleanMarkup(summary));
		summaryDiv.append("<br><br></div>");
		return summaryDiv.toString();
	}

	public static String createTitleDiv(String title)
	{
		StringBuffer titleDiv = new StringBuffer();
		titleDiv.insert(0, "<div class=\"title\">");
		titleDiv.append(encodeText(title));
		titleDiv.append("</div>");
		return titleDiv.toString();
	}

	public static String createAuthorDiv(String author)
	{
		StringBuffer authorDiv = new StringBuffer();
		authorDiv.insert(0, "<div class=\"author\">");
		authorDiv.append(encodeText(author));
		authorDiv.append("</div>");
		return authorDiv.toString();
	}

	public static String createPublishTimeDiv(InternetDateFormat pubDate)
	{
		StringBuffer publishTimeDiv = new StringBuffer();
		publishTimeDiv.insert(0, "<div class=\"date\"><br>");
		// Pattern gives the abbreviated weekday, the full month name followed by a period, a
		// two-digit day, the year and 12-hour time with seconds and an AM/PM marker.
		publishTimeDiv.append(DateFormat.format("EEE, MMMM. dd, yyyy h:mm:ss a", pubDate.getDate()));
		publishTimeDiv.append("<br></div>");
		return publishTimeDiv.toString();
	}

	public static String createContentsDiv(ArrayList<PMContentObject> content)
	{
		StringBuffer contentsDiv = new StringBuffer();
		for (PMContentObject item : content)
		{
			// Types are matched exactly. Html items are not filtered here, and video or
			// unrecognised types add nothing.
			if (item.getType().equals("html"))
			{
				contentsDiv.append(embeddify(item));
			}
			else if (item.getType().equals("plain"))
			{
				contentsDiv.append(encodeText(item.getData()));
			}
			else if (item.getType().equals("image"))
			{
				PMImage imageMeta = item.getMeta();
				contentsDiv.append(createImageDiv(imageMeta));
			}
			else if (item.getType().equals("video"))
			{
				// video items are not rendered
			}
		}
		return contentsDiv.toString();
	}

	public static String createImageDiv(PMImage imageObj)
	{
		StringBuffer imageDiv = new StringBuffer();
		imageDiv.insert(0, "<div class=\"imagefield\"><br>");
		// Images are requested at 80% of the display size; a 1080x1920 display asks for 864x1536.
		int width = (int) (PMAppInfo.getInstance().getDisplayWidth() * 0.8);
		int height = (int) (PMAppInfo.getInstance().getDisplayHeight() * 0.8);
		String imageURL = PolarImageEngine.getInstance().buildImageURL(imageObj.getHref(), width, height);
		imageDiv.append("<img src=\"" + imageURL + "\" alt=\"image\">");
		// Caption and attribution divs are written only for non-empty values, and their text is
		// escaped.
		if (imageObj.getCaption() != null && imageObj.getCaption().length() > 0)
		{
			imageDiv.append("<div class=\"imgcaption\">");
			imageDiv.append(encodeText(imageObj.getCaption()));
			imageDiv.append("</div>");
		}
		if (imageObj.getAttribution() != null && imageObj.getAttribution().length() > 0)
		{
			imageDiv.append("<div class=\"imgattribution\">");
			imageDiv.append(encodeText(imageObj.getAttribution()));
			imageDiv.append("</div>");
		}
		imageDiv.append("<br></div>");
		return imageDiv.toString();
	}

	public static String createEmptyImageDiv(String id)
	{
		StringBuffer imageDiv = new StringBuffer();
		imageDiv.insert(0, "<div id=\"" + id + "\" class=\"imagefield\"><br>");
		imageDiv.append("<br></div>");
		return imageDiv.toString();
	}

	/**
	 * Returns the item's raw data unchanged when it has no embed table. Otherwise it edits the
	 * item's parsed DOM and serializes it.
	 */
	private static String embeddify(PMContentObject contentItem)
	{
		StringBuffer html = new StringBuffer();
		Hashtable<String, PMEmbed> embeddedObjects = contentItem.getEmbed();
		if (embeddedObjects == null)
		{
			html.append(contentItem.getData());
			return html.toString();
		}

		Document doc = contentItem.getParsedDOM();

		// replace each inline image placeholder div with its sized image
		Elements embedDivs = doc.select("div.phoenix-inline-image");
		for (Element inlineDiv : embedDivs)
		{
			String embedId = inlineDiv.attr("id");
			if (embedId != null)
			{
				PMEmbed currentEmbedObj = embeddedObjects.get(embedId);
				if (currentEmbedObj != null)
				{
					PMImage embedImage = currentEmbedObj.getImageObj();
					// Same 80%-of-display sizing as createImageDiv, so inline and standalone
					// images match.
					int width = (int) (PMAppInfo.getInstance().getDisplayWidth() * 0.8);
					int height = (int) (PMAppInfo.getInstance().getDisplayHeight() * 0.8);
					String imageURL = PolarImageEngine.getInstance().buildImageURL(embedImage.getHref(), width, height);
					Element newInlineDiv = new Element(Tag.valueOf("div"), "");
					newInlineDiv.addClass("imagefield");
					Element inlineImg = new Element(Tag.valueOf("img"), "");
					inlineImg.addClass("phoenix-inline-image");
					inlineImg.attr("src", imageURL);
					newInlineDiv.appendChild(inlineImg);
					// The new img keeps the phoenix-inline-image class, but now on an img inside
					// an imagefield div, so the placeholder selector no longer matches it.
					inlineDiv.replaceWith(newInlineDiv);
				}
			}
		}
		html.append(doc.toString());
		return html.toString();
	}
}
