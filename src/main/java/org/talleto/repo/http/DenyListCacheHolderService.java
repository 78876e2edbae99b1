/*
 * Spring service holding two Guava caches that map string keys to Boolean. Entries expire a
 * configured number of minutes after being written, and each cache starts evicting entries as its
 * size nears 10,000.
 */
package org.talleto.repo.http;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.talleto.common.ConstantValues;
import org.springframework.stereotype.Service;

@Service
@Getter
public class DenyListCacheHolderService {

    private final Cache<String, Boolean> denyListCache = CacheBuilder.newBuilder()
            .initialCapacity(1000)
            .maximumSize(10000)
            .expireAfterWrite(ConstantValues.httpRepoDenyListCacheEvictionTime.getLong(), TimeUnit.MINUTES)
            .build();


    /**
     * Uses the same expiry and size cap as denyListCache but starts with half its initial
     * capacity.
     */
    private final Cache<String, Boolean> denyListRedirectCache = CacheBuilder.newBuilder()
            .initialCapacity(500)
            .maximumSize(10000)
            .expireAfterWrite(ConstantValues.httpRepoDenyListCacheEvictionTime.getLong(), TimeUnit.MINUTES)
            .build();

}
