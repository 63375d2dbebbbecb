/*
 * Runs a Digest challenge and response exchange over UDP requests, using MD5 with qop "auth".
 * validateRequest answers a request with no Authorization header with a 401 challenge carrying a
 * fresh nonce. Otherwise it parses the header into a Digest credential, checks the nonce with
 * checkNonce, and passes the credential to LoginService.login, which recomputes the MD5 response
 * against the stored password. Issued nonces live in both nonceCount and nonceQueue, and expire
 * against the create time of later requests. setLoginService must be called before
 * validateRequest, because every challenge reads the realm name from it.
 */
package com.valdafen.tm.cpe.web.udp.server.auth;

import com.valdafen.network.udp.communication.protocal.Header;
import com.valdafen.network.udp.communication.protocal.Request;
import com.valdafen.network.udp.communication.protocal.Response;
import com.valdafen.network.udp.communication.protocal.ResponseHeaderLine;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.B64Code;
import org.eclipse.jetty.util.QuotedStringTokenizer;
import org.eclipse.jetty.util.TypeUtil;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

public class DigestAuthenticator {

	private static final Logger LOG = Log.getLogger(DigestAuthenticator.class);
	/**
	 * Supplies the realm name for challenges and checks credentials; validateRequest throws
	 * NullPointerException if it was never set.
	 */
	private LoginService loginService;
	/**
	 * Stays 0 unless setMaxNonceAge is called, and then checkNonce expires every nonce whose time
	 * is earlier than the checked request's create time.
	 */
	private long maxNonceAgeMs ;
    SecureRandom random = new SecureRandom();
    /**
     * Holds the nonces still accepted, keyed by their string, each carrying the highest nonce
     * count seen so far.
     */
    private ConcurrentMap<String, Nonce> nonceCount = new ConcurrentHashMap<String, Nonce>();
    /**
     * Holds the same nonces in issue order, so checkNonce can drop expired ones from the head.
     */
    private Queue<Nonce> nonceQueue = new ConcurrentLinkedQueue<DigestAuthenticator.Nonce>();
    private final int nonceLength;

	public DigestAuthenticator() {
		// 24 random bytes encode to 32 Base64 characters.
		nonceLength = 24;
    };

    public synchronized void setMaxNonceAge(long maxNonceAgeInMillis){
    	maxNonceAgeMs = maxNonceAgeInMillis;
    }
	
	public String getAuthMethod() {
		return "DIGEST";
	}
	
	public void setLoginService(LoginService service){
		loginService = service;
	}

	public Response validateRequest(Request request)  {
		String nonce = "";
		boolean stale = false;
		Response response = null;
		Header authorization = request.getHeader("Authorization");
		if(authorization == null){
			 nonce = newNonce(request);
			response = genResponse(ResponseHeaderLine.UNAUTHORIZED_401, new Header[]{new Header("WWW-Authenticate",
					new StringBuilder().append("Digest").
					append(" realm=\"").append(loginService.getName()).append("\", ").
					append("domain=\"").append("/").append("\", ").
					append("nonce=\"").append(nonce).append("\", ").
					append("algorithm=MD5, qop=\"auth\",").
					append(" stale=").append(stale).toString()
					)});
		 }else{
			 String str = authorization.getValue();
			 try {
		   	 	if ( str != null )
		        {
		            // Delimiters come back as tokens of their own and quotes are stripped, so
		            // username="bob", nc=00000001 yields username, =, bob, ",", " ", nc, =,
		            // 00000001.
		            QuotedStringTokenizer tokenizer = new QuotedStringTokenizer(str, "=, ", true, false);
		            Digest digest = new Digest(request.getMethod());
		            // lastName is the previous token; when "=" arrives it moves into name, so the
		            // next plain token becomes that key's value. In the example above, "username"
		            // then "=" makes name "username", and "bob" fills digest.username.
		            String lastName = null;
		            String name = null;

		            while (tokenizer.hasMoreTokens()) {
		                String tok = tokenizer.nextToken().trim();
		                // Only one-character tokens can be delimiters; longer tokens map to '\0'
		                // and always take the default branch.
		                char c = (tok.length() == 1) ? tok.charAt(0) : '\0';

		                switch (c) {
		                    case '=':
		                        name = lastName;
		                        lastName = tok;
		                        break;
		                        
		                    case ',':
		                        name = null;
		                        break;
		                        
		                    case ' ': break;

		                    default:
		                        lastName = tok;
		                        if (name != null) {
		                            if ("username".equalsIgnoreCase(name)) {
		                                digest.username = tok;
		                            } else if ("realm".equalsIgnoreCase(name)) {
		                                digest.realm = tok;
		                            } else if ("nonce".equalsIgnoreCase(name)) {
		                                digest.nonce = tok;
		                            } else if ("nc".equalsIgnoreCase(name)) {
		                                digest.nc = tok;
		                            } else if ("cnonce".equalsIgnoreCase(name)) {
		                                digest.cnonce = tok;
		                            } else if ("qop".equalsIgnoreCase(name)) {
		                                digest.qop = tok;
		                            } else if ("uri".equalsIgnoreCase(name)) {
		                                digest.uri = tok;
		                            } else if ("response".equalsIgnoreCase(name)) {
		                                digest.response = tok;
		                            }
		                            // Clearing name means a second bare token after a value is not
		                            // taken as a value. Values for unknown keys are dropped.
		                            name = null;
		                        }
		                }
		            }

		            // 1 means the nonce is known and its count increased, 0 means the nonce is
		            // unknown or expired, or the count is too large, and -1 means a replayed count
		            // or unparsable input.
		            int n = checkNonce(digest,request);

		            if (n > 0 ) {
		                // Either a wrong password or an unknown user makes login throw
		                // AuthException, and the catch below then issues a new challenge.
		                UserIdentity user = loginService.login(digest.username, digest);
		                if (user != null) {
		                	return genResponse(ResponseHeaderLine.OK_200, new Header[0]);
		                }
		                
		            }
		            else if (n == 0) {
		            	// stale=true in the new challenge lets the client retry with the new nonce
		            	// using the same credentials.
		            	stale = true;
		            }
		        }
		   	 // Every outcome that did not return 200 ends here with a fresh nonce, including a
		   	 // null header value and a rejected count.
		   	 nonce = newNonce(request);
			 response = genResponse(ResponseHeaderLine.UNAUTHORIZED_401, new Header[]{new Header("WWW-Authenticate",
						new StringBuilder().append("Digest").
						append(" realm=\"").append(loginService.getName()).append("\", ").
						append("domain=\"").append("/").append("\", ").
						append("nonce=\"").append(nonce).append("\", ").
						append("algorithm=MD5, qop=\"auth\",").
						append(" stale=").append(stale).toString()
						)});
			 
			} catch (AuthException e) {
		    	 // stale is still false here, since the exception comes from login after a valid
		    	 // nonce check.
		    	 nonce = newNonce(request);
				 response = genResponse(ResponseHeaderLine.UNAUTHORIZED_401, new Header[]{new Header("WWW-Authenticate",
							new StringBuilder().append("Digest").
							append(" realm=\"").append(loginService.getName()).append("\", ").
							append("domain=\"").append("/").append("\", ").
							append("nonce=\"").append(nonce).append("\", ").
							append("algorithm=MD5, qop=\"auth\",").
							append(" stale=").append(stale).toString())});
			}
		}
		return response;
	}
	   
	public Response genResponse(int statusCode,Header[] headers){
		Response response = new Response();
		ResponseHeaderLine headerLine = new ResponseHeaderLine();
		headerLine.setStatusCode(statusCode);
		response.setHeaderLine(headerLine);
		// headers must not be null; an empty array yields a response with only the status line.
		for(Header header : headers){
			response.addHeader(header);
		}
		return response;
	}

	   public String newNonce(Request request)
       {
           Nonce nonce;
           do
           {
               byte[] nonceBytes = new byte[nonceLength];
               random.nextBytes(nonceBytes);

               // The nonce time is the request's create time, the same clock checkNonce uses for
               // expiry.
               nonce = new Nonce(new String(B64Code.encode(nonceBytes)),request.getCreateTime());
           }
           while (nonceCount.putIfAbsent(nonce.nonce, nonce) != null);
           nonceQueue.add(nonce);

           return nonce.nonce;
       }

	   private int checkNonce(Digest digest, Request request)
	   {
	       // firstly let's expire old nonces
	       long expireNonce;
	       synchronized (this)
	       {
	           // For example, a create time of 100000 and a max age of 60000 give 40000, so every
	           // nonce issued before 40000 is dropped.
	           expireNonce = request.getCreateTime() - maxNonceAgeMs;
	       }
	
	       Nonce nonce = nonceQueue.peek();
	       // Eviction stops at the first nonce that is still fresh, so it relies on the queue
	       // being in roughly ascending time order.
	       while (nonce != null && nonce.ts < expireNonce)
	       {
	           nonceQueue.remove();
	           nonceCount.remove(nonce.nonce);
	           nonce = nonceQueue.peek();
	       }
	
	       try
	       {
	           // Now check the validity of the nonce.
	           nonce = nonceCount.get(digest.nonce);
	
	           if (nonce == null)
	           {
	               return 0;
	           }
	
	           // nc is hexadecimal: "0000000a" parses to 10. An empty or non-hex value throws, and
	           // the catch turns that into -1.
	           long count = Long.parseLong(digest.nc,16);
	           if (count > Integer.MAX_VALUE)
	           {
	               return 0;
	           }
	
	           int old;
	           // The compare-and-set loop stores the count only if it is strictly greater than the
	           // stored one. Of two concurrent requests with the same count, one wins and the
	           // other sees a replay.
	           do {
	           	old = nonce.nc.get();
	           	// a nonce count that does not increase is a replay
	           	if (count <= old) {
	           		return -1;
	           	}
	           } while (!nonce.nc.compareAndSet(old, (int)count));		   
	           
			return 1;
	       }
	       catch (Exception e)
	       {
	           // A parse failure rejects the request as not stale rather than failing the whole
	           // call.
	           LOG.ignore(e);
	       }
	       return -1;
	   }

	   private static class Nonce
	   {
	       /**
	        * Starts at 0, so the first accepted nc must be at least 1.
	        */
	       AtomicInteger nc = new AtomicInteger();
	       final String nonce;
	       final long ts;
	
	       public Nonce(String nonce, long ts)
	       {
	           this.nonce = nonce;
	           this.ts = ts;
	       }
	   }

	/**
	 * Carries the parsed Authorization values and checks them by recomputing the expected MD5
	 * response from a password.
	 */
	private static class Digest extends org.eclipse.jetty.util.security.Credential {
		private static final long serialVersionUID = -2484639019549527724L;
		String method = null;
		/**
		 * Parameters absent from the header stay empty strings and are hashed as such.
		 */
		String username = "";
		String realm = "";
		String nonce = "";
		String nc = "";
		String cnonce = "";
		String qop = "";
		String uri = "";
		String response = "";

		Digest(String m) {
			method = m;
		}

		@Override
		public boolean check(Object credentials) {
			// A char[] or any other object is turned into a password string by String construction
			// or toString.
			if (credentials instanceof char[]) {
				credentials = new String((char[]) credentials);
			}
			String password = (credentials instanceof String) ? ((String) credentials)
					: credentials.toString();

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] ha1;
				// If the credential is an MD5 credential, its stored digest is used directly as
				// HA1 instead of hashing username:realm:password.
				if (credentials instanceof MD5) {
					ha1 = ((MD5) credentials).getDigest();
				} else {
					md.update(username.getBytes("ISO-8859-1"));
					md.update((byte) ':');
					md.update(realm.getBytes("ISO-8859-1"));
					md.update((byte) ':');
					md.update(password.getBytes("ISO-8859-1"));
					ha1 = md.digest();
				}
				md.reset();

				LOG.info(method + ":" + uri);
				md.update(method.getBytes("ISO-8859-1"));
				md.update((byte) ':');
				md.update(uri.getBytes("ISO-8859-1"));
				// HA2 is MD5 of method:uri, taking method from the request and uri from the
				// header.
				byte[] ha2 = md.digest();

				LOG.info(nonce + ":" + nc
						+ ":" + cnonce + ":" + qop + ":"
						+ TypeUtil.toString(ha2, 16));

				// The final digest chains hex(HA1):nonce:nc:cnonce:qop:hex(HA2), using the header
				// values exactly as the client sent them.
				md.update(TypeUtil.toString(ha1, 16).getBytes(
						"ISO-8859-1"));
				md.update((byte) ':');
				md.update(nonce.getBytes("ISO-8859-1"));
				md.update((byte) ':');
				md.update(nc.getBytes("ISO-8859-1"));
				md.update((byte) ':');
				md.update(cnonce.getBytes("ISO-8859-1"));
				md.update((byte) ':');
				md.update(qop.getBytes("ISO-8859-1"));
				md.update((byte) ':');
				md.update(TypeUtil.toString(ha2, 16).getBytes(
						"ISO-8859-1"));
				byte[] digest = md.digest();
				System.out.println("line:419: "+TypeUtil.toString(digest, 16));
				// The hex result is compared case-insensitively with the client's response value.
				return TypeUtil.toString(digest, 16).equalsIgnoreCase(response);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LOG.warn(e);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// A missing charset or MD5 algorithm counts as a failed check.
			return false;
		}

		@Override
		public String toString() {
			return username + "," + response;
		}
	}
}
