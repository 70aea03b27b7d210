-- UnionStates sets one bit per record state (1 << f_status): all finished (1) gives 2, all pending (0) gives 1, a mix gives 3.
CREATE OR REPLACE FUNCTION union_states_step(acc integer, val integer) RETURNS integer LANGUAGE sql IMMUTABLE STRICT AS $$
    SELECT acc | (1 << val)
$$;
CREATE OR REPLACE AGGREGATE UnionStates(integer) (SFUNC = union_states_step, STYPE = integer, INITCOND = '0');
