// Stand-in for the outside library com.just.agentweb (AgentWeb): base of the page client given to the builder.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
