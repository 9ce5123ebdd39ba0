/*
 * Starts the console module as a Spring Boot application, so component scanning and
 * auto-configuration build every bean below.
 */
package inc.yukawa.chain.modules.console;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ConsoleApp {

    public static void main(String[] args) {
        SpringApplication.run(ConsoleApp.class, args);
    }
}
