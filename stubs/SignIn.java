/*
 * Stand-in for the platform's sign-in service, which is another service and not rebuilt here:
 * prints a token for the given user and roles, signed (HS256) with the key of security.jwt.signingKey
 * in src/main/resources/application.yml, or with the key in the environment variable JWT_SIGNING_KEY.
 *
 * java stubs/SignIn.java USER ROLE...
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignIn {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/SignIn.java USER ROLE...");
            System.exit(2);
        }
        String key = System.getenv("JWT_SIGNING_KEY");
        if (key == null) {
            key = Files.readAllLines(Path.of("src/main/resources/application.yml")).stream()
                    .map(String::trim).filter(line -> line.startsWith("signingKey:"))
                    .map(line -> line.substring("signingKey:".length()).trim()).findFirst().orElseThrow();
        }
        long now = System.currentTimeMillis() / 1000;
        String roles = Stream.of(args).skip(1).map(role -> "\"" + role + "\"").collect(Collectors.joining(","));
        String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String claims = encode("{\"sub\":\"" + args[0] + "\",\"roles\":[" + roles + "],\"iat\":" + now
                + ",\"exp\":" + (now + 8 * 3600) + "}");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal((header + "." + claims).getBytes(StandardCharsets.UTF_8)));
        System.out.println(header + "." + claims + "." + signature);
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
