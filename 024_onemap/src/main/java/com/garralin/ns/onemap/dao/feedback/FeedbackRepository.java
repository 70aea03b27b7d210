/*
 * Repository for Feedback with two bulk updates that set isRead to 1, either for every row of a
 * user or for one row of that user; the interface-level @Transactional provides the transaction
 * these @Modifying queries need.
 */
package com.garralin.ns.onemap.dao.feedback;

import com.garralin.ns.onemap.domain.feedback.Feedback;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName FeedbackRepository
 */
@Transactional
public interface FeedbackRepository extends CrudRepository<Feedback,String>, JpaSpecificationExecutor<Feedback> {
    @Modifying
    @Query("update Feedback t set t.isRead=1 where t.userId= ?1")
    void updateFeedbackIsReadByUserId(String userId);

    /**
     * Because userId is also checked, a feedback id that belongs to a different user updates
     * nothing.
     */
    @Modifying
    @Query("update Feedback t set t.isRead=1 where t.userId= ?1 and t.id = ?2")
    void updateFeedbackIsReadByUserIdOptionId(String userId,String feedbackId);
}
