package c.a.s1;

import io.grpc.LoadBalancer;
import io.grpc.LoadBalancerProvider;
import io.grpc.NameResolver;

import java.util.Map;

public final class b_2 extends LoadBalancerProvider {
    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getPolicyName() {
        return "round_robin";
    }

    @Override
    public LoadBalancer newLoadBalancer(LoadBalancer.Helper helper) {
        // grpc-util's served round_robin provider; its outer class is package-private, so it is reached by name
        try {
            return ((LoadBalancerProvider) Class.forName("io.grpc.util.SecretRoundRobinLoadBalancerProvider$Provider")
                    .getConstructor().newInstance()).newLoadBalancer(helper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public NameResolver.ConfigOrError parseLoadBalancingPolicyConfig(Map<String, ?> map) {
        return NameResolver.ConfigOrError.fromConfig("no service config");
    }
}
