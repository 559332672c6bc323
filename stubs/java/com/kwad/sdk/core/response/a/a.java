/** Stand-in for the kwad SDK's response base class (a): a plain base for parsed response objects. */
package com.kwad.sdk.core.response.a;

public class a {
}
