/*
 * Publishes the endpoints inherited from ConnectAdminRest, backed by the ConnectAdmin bean
 * qualified as console.KafkaConnectAdmin, and is active only under the admin-aspect, all-aspects
 * or default profile.
 */
package inc.yukawa.chain.modules.console.rest;

import inc.yukawa.chain.kafka.connect.admin.ConnectAdmin;
import inc.yukawa.chain.kafka.connect.admin.ConnectAdminRest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Profile({"admin-aspect", "all-aspects", "default"})
public class ConsoleConnectAdminRest extends ConnectAdminRest {

    @Autowired
    public ConsoleConnectAdminRest(@Qualifier("console.KafkaConnectAdmin") ConnectAdmin connectAdmin) {
        super(connectAdmin);
    }
}
